/*
 * A lazily created singleton over the app's Volley queue that builds the comment API's URLs and
 * JSON bodies. Each write first asks ServiceUser.fetch for the current user: no user ends the call
 * at once with null or false, otherwise the body carries the user's name and the request goes out.
 * Every network or HTTP error reaches the same ServiceCallback as null or false, so callers only
 * test the result.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zendania.naadanchords.R;
import com.zendania.naadanchords.model.Comment;
import com.zendania.naadanchords.volley.NetworkRequestQueue;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Comments of a post on the API server, in the name of the signed-in user. Answers come on the
 * main thread; a failed call answers null (or false).
 */
public class CommentService {

    private static CommentService instance;

    private final Context context;
    private final String apiUrl;
    private final Gson gson = new Gson();

    private CommentService(Context context) {
        // Uses the application context, so the singleton holds no activity.
        this.context = context.getApplicationContext();
        // Read once; contexts passed to later getInstance calls change nothing.
        this.apiUrl = context.getString(R.string.api_url);
    }

    public static synchronized CommentService getInstance(Context context) {
        if (instance == null) {
            instance = new CommentService(context);
        }
        return instance;
    }

    /** The post's comments as a tree: top-level comments with their replies inside. */
    public void fetchComments(String postId, ServiceCallback<List<Comment>> callback) {
        // Uri.encode keeps the id as one path segment: "a/b" becomes "a%2Fb".
        StringRequest request = new StringRequest(Request.Method.GET, apiUrl + "/posts/" + Uri.encode(postId) + "/comments",
                response -> callback.onResult(gson.<List<Comment>>fromJson(response, new TypeToken<List<Comment>>() {
                }.getType())),
                error -> callback.onResult(null));
        // Reading needs no user, so the GET carries nothing but the post id.
        NetworkRequestQueue.getInstance(context).addToRequestQueue(request);
    }

    /** A parentCommentId of null posts a top-level comment. */
    public void postComment(String postId, String text, String parentCommentId, ServiceCallback<Comment> callback) {
        // The body is built only after the user lookup answers.
        ServiceUser.fetch(user -> {
            if (user == null) {
                callback.onResult(null);
                return;
            }
            JSONObject body = new JSONObject();
            try {
                body.put("postId", postId);
                // JSONObject.NULL sends an explicit null, whereas a Java null would drop the key.
                body.put("parentCommentId", parentCommentId == null ? JSONObject.NULL : parentCommentId);
                body.put("content", text);
                body.put("userName", user.userName);
                body.put("authorName", user.displayName);
                // A missing picture is sent as an empty string, so the key is always present.
                body.put("authorPicture", user.picture == null ? "" : user.picture);
            } catch (JSONException e) {
                callback.onResult(null);
                return;
            }
            sendForComment(Request.Method.POST, apiUrl + "/comments", body, callback);
        });
    }

    public void replyToComment(String postId, String parentCommentId, String text, ServiceCallback<Comment> callback) {
        // The argument order, parent before text, differs from postComment's.
        postComment(postId, text, parentCommentId, callback);
    }

    public void editComment(String commentId, String text, ServiceCallback<Comment> callback) {
        ServiceUser.fetch(user -> {
            if (user == null) {
                callback.onResult(null);
                return;
            }
            JSONObject body = new JSONObject();
            try {
                body.put("content", text);
                body.put("userName", user.userName);
            } catch (JSONException e) {
                callback.onResult(null);
                return;
            }
            // PUT to the comment's own URL; the body carries only the new text and the user name.
            sendForComment(Request.Method.PUT, apiUrl + "/comments/" + Uri.encode(commentId), body, callback);
        });
    }

    public void deleteComment(String commentId, ServiceCallback<Boolean> callback) {
        ServiceUser.fetch(user -> {
            if (user == null) {
                callback.onResult(false);
                return;
            }
            // A DELETE here has no body, so the user name goes in the query string, encoded as
            // well.
            String url = apiUrl + "/comments/" + Uri.encode(commentId) + "?userName=" + Uri.encode(user.userName);
            // optBoolean gives false when success is absent, so a successful answer without it
            // reads as failure.
            NetworkRequestQueue.getInstance(context).addToRequestQueue(new JsonObjectRequest(Request.Method.DELETE, url, null,
                    response -> callback.onResult(response.optBoolean("success")),
                    error -> callback.onResult(false)));
        });
    }

    /** Likes the comment, or takes the like back when the user has already liked it. */
    public void likeComment(String commentId, ServiceCallback<Boolean> callback) {
        ServiceUser.fetch(user -> {
            if (user == null) {
                callback.onResult(false);
                return;
            }
            JSONObject body = new JSONObject();
            try {
                body.put("userName", user.userName);
                body.put("authorName", user.displayName);
            } catch (JSONException e) {
                callback.onResult(false);
                return;
            }
            String url = apiUrl + "/comments/" + Uri.encode(commentId) + "/like";
            // Any successful answer counts as true and its body is not read, so the caller cannot
            // tell a like from taking it back.
            NetworkRequestQueue.getInstance(context).addToRequestQueue(new JsonObjectRequest(Request.Method.POST, url, body,
                    response -> callback.onResult(true),
                    error -> callback.onResult(false)));
        });
    }

    private void sendForComment(int method, String url, JSONObject body, ServiceCallback<Comment> callback) {
        // The answer's JSONObject is printed back to text for Gson to read as a Comment.
        NetworkRequestQueue.getInstance(context).addToRequestQueue(new JsonObjectRequest(method, url, body,
                response -> callback.onResult(gson.fromJson(response.toString(), Comment.class)),
                error -> callback.onResult(null)));
    }
}
