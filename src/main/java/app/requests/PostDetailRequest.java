/*
 * A Volley request with one success listener: Volley calls parseNetworkResponse on its worker
 * thread and then deliverResponse with the parsed post. Bad or empty JSON becomes a ParseError,
 * which Volley routes to the error listener given to the constructor.
 */
package app.requests;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.zendania.naadanchords.model.PostDetail;

import java.nio.charset.StandardCharsets;

/**
 * Fetches one post, a JSON object, as a PostDetail.
 */
public class PostDetailRequest extends Request<PostDetail> {

    private final Response.Listener<PostDetail> listener;

    public PostDetailRequest(int method, String url, Response.Listener<PostDetail> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected Response<PostDetail> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, StandardCharsets.UTF_8);
            PostDetail detail = new Gson().fromJson(json, PostDetail.class);
            // Gson returns null for an empty body, and without this check a null post would reach
            // the listener as a success.
            if (detail == null) {
                return Response.error(new ParseError(new JsonParseException("empty post")));
            }
            return Response.success(detail, HttpHeaderParser.parseCacheHeaders(response));
        } catch (JsonParseException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(PostDetail response) {
        listener.onResponse(response);
    }
}
