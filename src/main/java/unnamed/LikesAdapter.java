/*
 * Lists the users who liked a comment, one name row per CommentLike. The list is kept as passed
 * in, so changes made to it elsewhere appear on the next count or bind.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zendania.naadanchords.R;
import com.zendania.naadanchords.model.CommentLike;

import java.util.List;

/**
 * The users who liked a comment, by name.
 */
public class LikesAdapter extends RecyclerView.Adapter<LikesAdapter.LikeHolder> {

    private final Context context;
    /**
     * Must not be null, since getItemCount calls size() on it directly.
     */
    private final List<CommentLike> likes;

    public LikesAdapter(Context context, List<CommentLike> likes) {
        this.context = context;
        this.likes = likes;
    }

    @NonNull
    @Override
    public LikeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LikeHolder(LayoutInflater.from(context).inflate(R.layout.item_like, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull LikeHolder holder, int position) {
        CommentLike like = likes.get(position);
        // The author name is shown when present. When getAuthorName returns null, the user name is
        // shown instead.
        holder.name.setText(like.getAuthorName() != null ? like.getAuthorName() : like.getUserName());
    }

    @Override
    public int getItemCount() {
        return likes.size();
    }

    static class LikeHolder extends RecyclerView.ViewHolder {

        final TextView name;

        LikeHolder(View view) {
            super(view);
            name = view.findViewById(R.id.tvLikeUser);
        }
    }
}
