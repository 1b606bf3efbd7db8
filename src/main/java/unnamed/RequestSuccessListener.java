package unnamed;

import android.app.Activity;
import android.view.View;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * The server stored the request: the progress bar gives way to the success view.
 */
public class RequestSuccessListener implements Response.Listener<JSONObject> {

    private final View progressBar;
    private final View successContainer;

    public RequestSuccessListener(Activity activity, View progressBar, View successContainer, byte unused) {
        this.progressBar = progressBar;
        this.successContainer = successContainer;
    }

    @Override
    public void onResponse(JSONObject response) {
        progressBar.setVisibility(View.GONE);
        successContainer.setVisibility(View.VISIBLE);
    }
}
