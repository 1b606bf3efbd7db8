package com.zendania.naadanchords.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One opening of a post, as the visit counter on the server takes it.
 */
public class PostVisit {

    private final String postId;

    public PostVisit(String postId) {
        this.postId = postId;
    }

    public JSONObject getJsonObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("postId", postId);
        return json;
    }
}
