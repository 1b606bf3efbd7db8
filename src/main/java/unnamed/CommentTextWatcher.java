/*
 * Recomputes whether SavedPostDetail's composer buttons show after every edit of the comment
 * field, from the field's focus and the edited text; the two hooks that run before the change do
 * nothing.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.zendania.naadanchords.SavedPostDetail;

/**
 * Keeps SavedPostDetail's composer buttons visible while the comment field has focus or holds
 * text that is not blank.
 */
public class CommentTextWatcher implements TextWatcher {

    private final SavedPostDetail activity;

    /**
     * The code argument is not kept; only the activity is stored.
     */
    public CommentTextWatcher(int code, SavedPostDetail activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // composerActions may be null, and then the update is skipped. With text "  " and no
        // focus, trim leaves "" and the buttons go GONE.
        if (activity.composerActions != null) {
            boolean show = activity.commentInput.hasFocus() || !s.toString().trim().isEmpty();
            activity.composerActions.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
