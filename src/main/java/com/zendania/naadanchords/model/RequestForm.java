/*
 * Holds the three form fields unchanged and writes them into a new JSON object on each
 * getJsonObject call.
 */
package com.zendania.naadanchords.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A song request as the request form sends it to the server.
 */
public class RequestForm {

    private final String name;
    private final String email;
    private final String message;

    public RequestForm(String name, String email, String message) {
        this.name = name;
        this.email = email;
        this.message = message;
    }

    /**
     * A null field drops its key, since JSONObject.put removes the mapping for a null value.
     */
    public JSONObject getJsonObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("name", name);
        json.put("email", email);
        json.put("message", message);
        return json;
    }
}
