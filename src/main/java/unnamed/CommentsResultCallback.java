/*
 * Ends a comment load on SavedPostDetail. The spinner is hidden in every case; then a null list
 * shows the error layout, while a loaded list replaces the activity's comments and refreshes the
 * count.
 */
package unnamed;

import android.view.View;

import com.zendania.naadanchords.SavedPostDetail;
import com.zendania.naadanchords.model.Comment;

import java.util.List;

/**
 * The comment tree loaded for SavedPostDetail, or null when the load failed.
 */
public class CommentsResultCallback implements ServiceCallback<List<Comment>> {

    private final SavedPostDetail activity;

    public CommentsResultCallback(int code, SavedPostDetail activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(List<Comment> result) {
        // Done before the null check, so a failed load does not leave the spinner showing.
        if (activity.commentsLoading != null) {
            activity.commentsLoading.setVisibility(View.GONE);
        }
        if (result == null) {
            if (activity.commentsErrorLayout != null) {
                activity.commentsErrorLayout.setVisibility(View.VISIBLE);
            }
            return;
        }
        // The returned list replaces the old one outright; nothing is merged.
        activity.comments = result;
        activity.updateCommentCount();
    }
}
