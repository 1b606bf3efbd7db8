/*
 * Applies the server's answer to a comment edit on SavedPostDetail. A non-null result puts the
 * edited text into the kept Comment, refreshes the count and shows a success toast; a null result
 * leaves the comment untouched and shows a failure toast.
 */
package unnamed;

import android.widget.Toast;

import com.zendania.naadanchords.R;
import com.zendania.naadanchords.SavedPostDetail;
import com.zendania.naadanchords.model.Comment;

/**
 * The answer to an edit on SavedPostDetail: the new text goes into the comment in the tree.
 */
public class CommentUpdateCallback implements ServiceCallback<Comment> {

    private final SavedPostDetail activity;
    private final String newContent;
    private final Comment comment;

    public CommentUpdateCallback(int code, SavedPostDetail activity, String newContent, Comment comment) {
        this.activity = activity;
        this.newContent = newContent;
        this.comment = comment;
    }

    @Override
    public void onResult(Comment result) {
        // Null is the failure signal; a non-null result is only checked, and its fields are not
        // read.
        if (result == null) {
            Toast.makeText(activity, R.string.detail_comment_failure, Toast.LENGTH_SHORT).show();
            return;
        }
        // The text sent with the edit, not the returned comment's content, is what goes into the
        // Comment held in the tree.
        comment.setContent(newContent);
        activity.updateCommentCount();
        Toast.makeText(activity, R.string.comment_edit_success, Toast.LENGTH_SHORT).show();
    }
}
