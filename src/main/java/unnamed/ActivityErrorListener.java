package unnamed;

import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zendania.naadanchords.PostDetailActivity;
import com.zendania.naadanchords.R;

/**
 * The post could not be loaded: the progress gives way to the network-error view and its retry.
 */
public class ActivityErrorListener implements Response.ErrorListener {

    private final PostDetailActivity activity;

    public ActivityErrorListener(int code, PostDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.progressBar.setVisibility(View.GONE);
        activity.findViewById(R.id.netErrorContainer).setVisibility(View.VISIBLE);
    }
}
