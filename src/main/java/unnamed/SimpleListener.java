package unnamed;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * For a request whose answer nothing waits on (the post visit): 5 as its listener, 6 as its error
 * listener. Both only log.
 */
public class SimpleListener implements Response.Listener<JSONObject>, Response.ErrorListener {

    private static final String TAG = "SimpleListener";

    private final int code;

    public SimpleListener(int code) {
        this.code = code;
    }

    @Override
    public void onResponse(JSONObject response) {
        Log.d(TAG, code + ": " + response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.d(TAG, code + ": " + error);
    }
}
