/*
 * Serves as the click handler for each request-form button, picked by an action code fixed at
 * construction. Any code other than 0 or 1 falls to the default branch, which swaps the error view
 * back out for the form.
 */
package unnamed;

import android.view.View;

import com.zendania.naadanchords.R;
import com.zendania.naadanchords.RequestActivity;

/**
 * The request form's buttons: 0 submits the form, 1 closes the screen, 2 brings the form back
 * after a failed post.
 */
public class RequestClickListener implements View.OnClickListener {

    private final RequestActivity activity;
    private final int action;

    public RequestClickListener(RequestActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0:
                activity.submitForm();
                break;
            case 1:
                activity.finish();
                break;
            // Negative codes land here too. Only the two views' visibility changes, so whatever
            // was typed stays in the form.
            default:
                activity.findViewById(R.id.errorContainer).setVisibility(View.GONE);
                activity.findViewById(R.id.requestForm).setVisibility(View.VISIBLE);
                break;
        }
    }
}
