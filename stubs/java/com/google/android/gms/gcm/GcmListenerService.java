/* Stand-in for the Google Cloud Messaging client (not served here): messages reach only onMessageReceived's callers. */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    /** Called with a message's sender and its data; the app overrides it. */
    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
