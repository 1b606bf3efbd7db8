package unnamed;

import android.view.View;

import com.zendania.naadanchords.SavedPostDetail;

/**
 * Keeps SavedPostDetail's composer buttons visible while the comment field has focus or holds
 * text that is not blank.
 */
public class CommentFocusListener implements View.OnFocusChangeListener {

    private final SavedPostDetail activity;

    public CommentFocusListener(int code, SavedPostDetail activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (activity.composerActions != null) {
            boolean show = hasFocus || !activity.commentInput.getText().toString().trim().isEmpty();
            activity.composerActions.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
