package unnamed;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zendania.naadanchords.R;
import com.zendania.naadanchords.volley.NetworkRequestQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user's star rating of a post, kept by the API server. Answers come on the main
 * thread.
 */
public class RatingService {

    private static RatingService instance;

    private final Context context;
    private final String apiUrl;

    private RatingService(Context context) {
        this.context = context.getApplicationContext();
        this.apiUrl = context.getString(R.string.api_url);
    }

    public static synchronized RatingService getInstance(Context context) {
        if (instance == null) {
            instance = new RatingService(context);
        }
        return instance;
    }

    /** Stores 1 to 5 stars; 0 takes the rating back. Answers whether the server took it. */
    public void submitRating(String postId, int rating, ServiceCallback<Boolean> callback) {
        ServiceUser.fetch(user -> {
            if (user == null) {
                callback.onResult(false);
                return;
            }
            JSONObject body = new JSONObject();
            try {
                body.put("postId", postId);
                body.put("userName", user.userName);
                body.put("rating", rating);
            } catch (JSONException e) {
                callback.onResult(false);
                return;
            }
            NetworkRequestQueue.getInstance(context).addToRequestQueue(new JsonObjectRequest(Request.Method.POST,
                    apiUrl + "/ratings", body,
                    response -> callback.onResult(true),
                    error -> callback.onResult(false)));
        });
    }

    /** The rating the user gave before, or 0 when there is none (or it can't be read). */
    public void fetchUserRating(String postId, ServiceCallback<Integer> callback) {
        ServiceUser.fetch(user -> {
            if (user == null) {
                callback.onResult(0);
                return;
            }
            String url = apiUrl + "/ratings/" + Uri.encode(postId) + "?userName=" + Uri.encode(user.userName);
            NetworkRequestQueue.getInstance(context).addToRequestQueue(new JsonObjectRequest(Request.Method.GET, url, null,
                    response -> callback.onResult(response.optInt("rating")),
                    error -> callback.onResult(0)));
        });
    }
}
