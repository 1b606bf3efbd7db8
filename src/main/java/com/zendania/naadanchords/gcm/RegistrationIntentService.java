package com.zendania.naadanchords.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.zendania.naadanchords.R;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class RegistrationIntentService extends IntentService {
    private static final String TAG = "RegIntentService";


    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            // Fetching the token does network work, which IntentService runs on a worker thread.
            String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);

            // A failed send throws, so the flag below is set only once the server has the token.
            sendRegistrationToServer(token);

            // Remember whether the token has been sent to the server.
            sharedPreferences.edit().putBoolean("sentTokenToServer", true).apply();
        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
            sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
        }
    }

    /**
     * Sends the registration token to the site's server.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) throws IOException {
        try {
            // The token goes into the query string unencoded.
            URL url = new URL(getResources().getString(R.string.site_url) + "app-helpers/gcm-register.php?regId=" + token);
            // Opening the stream sends the GET; the response is not read.
            InputStream is = url.openStream();
            is.close();
            System.out.println("RegId sent");
        }catch (Exception e) {
            Log.d("Send Reg", "Failed to send Get request", e);
            throw e;
        }
    }
}
