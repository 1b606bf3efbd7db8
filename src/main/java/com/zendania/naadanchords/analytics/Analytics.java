package com.zendania.naadanchords.analytics;

import android.util.Log;

/**
 * Records the screens and posts a user views. The analytics service itself is not part of this
 * build, so the events go to the device log under the tag "Analytics".
 */
public class Analytics {

    private static final String TAG = "Analytics";

    public void logScreen(String screenName) {
        Log.i(TAG, "screen_view: " + screenName);
    }

    public void trackPostView(String postTitle) {
        Log.i(TAG, "post_view: " + postTitle);
    }
}
