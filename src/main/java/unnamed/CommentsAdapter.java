/*
 * Binds a flat list of Comment rows into a RecyclerView, indenting each row by its nest level and
 * showing edit and delete only to the signed-in author. Clicks become calls on the
 * CommentActionListener. Reply and edit first open a one-field dialog, and like and reply fall
 * back to onLoginRequired when signed out. The owner sets the public fields items, signedIn and
 * currentUsername, then calls refresh so every row is drawn again.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zendania.naadanchords.R;
import com.zendania.naadanchords.model.Comment;

import java.util.ArrayList;
import java.util.List;

/**
 * The comments of a post, flattened, each row indented by its nest level. Every action goes to the
 * screen through its CommentActionListener; a signed-out user is asked to sign in instead.
 */
public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.CommentHolder> {

    /**
     * Set from outside. getItemCount treats null as empty, but onBindViewHolder reads it without a
     * check.
     */
    public List<Comment> items = new ArrayList<>();
    public boolean signedIn;
    public String currentUsername;
    public String avatarUrl;

    private final Context context;
    private final CommentActionListener listener;

    public CommentsAdapter(Context context, CommentActionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Needed after items or the sign-in fields change, since the adapter does not watch them
     * itself.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public CommentHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CommentHolder(LayoutInflater.from(context).inflate(R.layout.item_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CommentHolder holder, int position) {
        Comment comment = items.get(position);
        // Gives 24dp per level beyond the first. On a density 2.0 screen a level-3 comment gets
        // (int)(48.0) * 2 = 96px, and level 1 gets 0.
        int indent = (int) (24 * context.getResources().getDisplayMetrics().density) * (comment.getNestLevel() - 1);
        // Holders are reused, so the left padding is set on every bind. Right padding is forced to
        // 0, while top and bottom keep the layout's values.
        holder.itemView.setPadding(indent, holder.itemView.getPaddingTop(), 0, holder.itemView.getPaddingBottom());

        holder.author.setText(comment.getAuthorName());
        holder.content.setText(comment.getContent());
        Glide.with(context)
                .load(comment.getAuthorPicture())
                .apply(RequestOptions.circleCropTransform())
                .placeholder(R.drawable.ic_user_circle)
                .error(R.drawable.ic_user_circle)
                .into(holder.avatar);

        int likes = comment.getLikesList().size();
        // A signed-out user never sees a liked state, even if currentUsername still holds a name.
        boolean liked = signedIn && comment.isLikedByUser(currentUsername);
        // Either string gets the count as a format argument, so the label carries it whether liked
        // or not.
        holder.like.setText(context.getString(liked ? R.string.detail_comment_liked : R.string.detail_comment_like, likes));
        holder.likes.setVisibility(likes > 0 ? View.VISIBLE : View.GONE);
        // The name match ignores case, so "Anna" owns a comment by "anna". A null name or a
        // signed-out user hides both edit and delete.
        boolean own = signedIn && currentUsername != null && currentUsername.equalsIgnoreCase(comment.getUserName());
        holder.edit.setVisibility(own ? View.VISIBLE : View.GONE);
        holder.delete.setVisibility(own ? View.VISIBLE : View.GONE);

        holder.like.setOnClickListener(v -> {
            if (signedIn) {
                listener.onToggleLike(comment);
            } else {
                listener.onLoginRequired();
            }
        });
        // Showing who liked a comment needs no sign-in.
        holder.likes.setOnClickListener(v -> listener.onShowLikes(comment));
        holder.reply.setOnClickListener(v -> {
            if (signedIn) {
                askText(R.string.detail_comment_reply, "", text -> listener.onReplyComment(comment, text));
            } else {
                listener.onLoginRequired();
            }
        });
        // No sign-in check here, because the button is only visible when own was true at bind. The
        // dialog opens holding the current text.
        holder.edit.setOnClickListener(v -> askText(R.string.detail_comment_edit, comment.getContent(),
                text -> listener.onEditComment(comment, text)));
        // Delete goes straight to the listener, with no dialog in this class.
        holder.delete.setOnClickListener(v -> listener.onDeleteComment(comment));
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /** A small dialog with one text field; blank text is not passed on. */
    private void askText(int title, String text, ServiceCallback<String> onSend) {
        EditText input = new EditText(context);
        input.setText(text);
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(input)
                .setPositiveButton(R.string.detail_comment_send, (dialog, which) -> {
                    // The text is trimmed before the blank check, and the callback receives the
                    // trimmed value; cancel passes nothing.
                    String value = input.getText().toString().trim();
                    if (!value.isEmpty()) {
                        onSend.onResult(value);
                    }
                })
                .setNegativeButton(R.string.detail_comment_cancel, null)
                .create()
                .show();
    }

    /**
     * Holds one row's views, looked up once when item_comment is inflated.
     */
    static class CommentHolder extends RecyclerView.ViewHolder {

        final ImageView avatar;
        final TextView author, content, like, likes, reply, edit, delete;

        CommentHolder(View view) {
            super(view);
            avatar = view.findViewById(R.id.ivCommentAvatar);
            author = view.findViewById(R.id.tvCommentAuthor);
            content = view.findViewById(R.id.tvCommentContent);
            like = view.findViewById(R.id.tvCommentLike);
            likes = view.findViewById(R.id.tvCommentLikes);
            reply = view.findViewById(R.id.tvCommentReply);
            edit = view.findViewById(R.id.tvCommentEdit);
            delete = view.findViewById(R.id.tvCommentDelete);
        }
    }
}
