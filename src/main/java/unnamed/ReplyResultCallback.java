/*
 * Turns the server's answer to a posted reply into a screen update. A null reply means failure and
 * only shows a toast. Any other reply joins the activity's comment tree, and then the count is
 * refreshed.
 */
package unnamed;

import android.widget.Toast;

import com.zendania.naadanchords.R;
import com.zendania.naadanchords.SavedPostDetail;
import com.zendania.naadanchords.model.Comment;

/**
 * The reply the server stored, put under its parent comment in SavedPostDetail's tree.
 */
public class ReplyResultCallback implements ServiceCallback<Comment> {

    private final SavedPostDetail activity;
    private final Comment comment;

    public ReplyResultCallback(SavedPostDetail activity, Comment comment, String replyContent, int code) {
        this.activity = activity;
        this.comment = comment;
    }

    @Override
    public void onResult(Comment reply) {
        if (reply == null) {
            Toast.makeText(activity, R.string.detail_comment_failure, Toast.LENGTH_SHORT).show();
            return;
        }
        // The parent is found by the id of the comment captured at construction, not by its row
        // position.
        Comment.addReplyToTree(activity.comments, comment.getCommentId(), reply);
        activity.updateCommentCount();
        Toast.makeText(activity, R.string.reply_submit_success, Toast.LENGTH_SHORT).show();
    }
}
