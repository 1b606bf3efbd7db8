package unnamed;

import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * The request could not be posted: the progress bar gives way to the error view and its retry.
 */
public class RequestErrorListener implements Response.ErrorListener {

    private final View progressBar;
    private final View errorContainer;

    public RequestErrorListener(View progressBar, int unused, View errorContainer) {
        this.progressBar = progressBar;
        this.errorContainer = errorContainer;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        progressBar.setVisibility(View.GONE);
        errorContainer.setVisibility(View.VISIBLE);
    }
}
