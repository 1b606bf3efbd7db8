/*
 * A Volley request for a list: parseNetworkResponse decodes the UTF-8 body on Volley's worker
 * thread and keeps the response's cache headers, and deliverResponse hands the list to the one
 * listener. Malformed JSON becomes a ParseError for the error listener.
 */
package com.zendania.naadanchords.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.zendania.naadanchords.model.Post;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Fetches a page of posts, a JSON array, as a list of Post.
 */
public class PostRequest extends Request<ArrayList<Post>> {

    private final Response.Listener<ArrayList<Post>> listener;

    public PostRequest(int method, String url, Response.Listener<ArrayList<Post>> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected Response<ArrayList<Post>> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, StandardCharsets.UTF_8);
            // The anonymous TypeToken keeps the element type that erasure would lose. Gson fills
            // Post fields by name, so the JSON keys must match them, such as postId or link.
            ArrayList<Post> posts = new Gson().fromJson(json, new TypeToken<ArrayList<Post>>() {
            }.getType());
            return Response.success(posts, HttpHeaderParser.parseCacheHeaders(response));
        } catch (JsonParseException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(ArrayList<Post> response) {
        listener.onResponse(response);
    }
}
