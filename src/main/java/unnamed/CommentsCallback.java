/*
 * Handles the server's answer to posting a comment on PostDetailActivity. A null result shows a
 * failure toast. Otherwise the comment is appended to the activity's list, the count is refreshed,
 * and the composer is emptied, unfocused and has its buttons hidden.
 */
package unnamed;

import android.view.View;
import android.widget.Toast;

import com.zendania.naadanchords.PostDetailActivity;
import com.zendania.naadanchords.R;
import com.zendania.naadanchords.model.Comment;

/**
 * A new top-level comment came back from the server: it joins the list and the composer empties.
 */
public class CommentsCallback implements ServiceCallback<Comment> {

    private final PostDetailActivity activity;

    public CommentsCallback(int code, PostDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Comment result) {
        if (result == null) {
            Toast.makeText(activity, R.string.detail_comment_failure, Toast.LENGTH_SHORT).show();
            return;
        }
        // The comment goes at the end of the list; updateCommentCount follows so the count
        // matches.
        activity.comments.add(result);
        activity.updateCommentCount();
        activity.commentInput.setText("");
        activity.commentInput.clearFocus();
        // composerActions may be null, so the hide is guarded.
        if (activity.composerActions != null) {
            activity.composerActions.setVisibility(View.GONE);
        }
    }
}
