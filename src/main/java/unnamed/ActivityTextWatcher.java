/*
 * Only afterTextChanged acts, once after each edit, and it reads the activity's commentInput and
 * composerActions fields directly. The other two callbacks are required by the interface and do
 * nothing.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.zendania.naadanchords.PostDetailActivity;

/**
 * Keeps the comment composer's Cancel and Submit buttons on screen while the field holds text or
 * has focus.
 */
public class ActivityTextWatcher implements TextWatcher {

    private final PostDetailActivity activity;

    public ActivityTextWatcher(int code, PostDetailActivity activity) {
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
        // Skipped when the layout has no composer actions.
        if (activity.composerActions != null) {
            // Blank text keeps the buttons only while the field is focused: "  " without focus
            // hides them, and any letter shows them.
            boolean show = !s.toString().trim().isEmpty() || activity.commentInput.hasFocus();
            activity.composerActions.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
