/*
 * Turns each incoming cloud message into a system notification. onMessageReceived reads the
 * message text and an image URL, then starts an AsyncTask that downloads the image on a background
 * thread. Back on the main thread, the task builds the notification, adds a big-picture style only
 * when a bitmap was decoded, and posts it. Every post uses NOTIFICATION_ID, so a new message
 * replaces the one still shown.
 */
package com.zendania.naadanchords.gcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import android.util.Log;

import com.zendania.naadanchords.MainActivity;
import com.zendania.naadanchords.R;
import com.google.android.gms.gcm.GcmListenerService;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class MyGcmListenerService extends GcmListenerService {

    private static final String TAG = "GcmIntentService";

    NotificationCompat.Builder builder;
    private NotificationManager mNotificationManager;
    public static final int NOTIFICATION_ID = 1;
    /**
     * The same id is used to create the channel on Android 8 and later and to build each
     * notification.
     */
    public static final String CHANNEL_ID = "naadan_chords";

    /**
     * Called when message is received.
     ** @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     *             For Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        // Either key may be absent and give null. A null message shows empty text, and a null
        // image_url ends in a notification without a picture.
        String message = data.getString("message");
        String image_url = data.getString("image_url");
        Log.d(TAG, "From: " + from);
        Log.d(TAG, "Message: " + message);

        // Topic messages get no separate handling; every message reaches sendNotification.
        if (from.startsWith("/topics/")) {
            // message received from some topic.
        }

        sendNotification(message, image_url);
    }

    // Put the message into a notification and post it.
    private void sendNotification(String message, String imageURL) {
        new generatePictureStyleNotification(this, message, imageURL).execute();
    }

    /**
     * Inner rather than static, so onPostExecute can reach the service's getSystemService and base
     * context.
     */
    public class generatePictureStyleNotification extends AsyncTask<String, Void, Bitmap> {

        private Context mContext;
        private String message, imageURL;

        public generatePictureStyleNotification (Context context, String m, String iURL) {
            super();
            this.mContext = context;
            this.message = m;
            this.imageURL = iURL;
        }

        /**
         * The params are unused because the URL comes from the constructor. Any failure to build
         * the URL, connect or read returns null, as does a stream BitmapFactory cannot decode. In
         * those cases the notification falls back to plain text.
         */
        @Override
        protected Bitmap doInBackground(String... params) {

            InputStream in;
            try {
                URL url = new URL(this.imageURL);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                in = connection.getInputStream();
                Bitmap myBitmap = BitmapFactory.decodeStream(in);
                in.close();
                connection.disconnect();
                return myBitmap;

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            mNotificationManager = (NotificationManager)
                    getSystemService(Context.NOTIFICATION_SERVICE);

            Intent intent = new Intent(mContext, MainActivity.class);
            // Request code 0 means every notification shares one PendingIntent to
            // MainActivity.
            PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_IMMUTABLE);

            // From Android 8 a notification shows only on a channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel with an id that already exists leaves that channel as it is,
                // so repeating this for each message still yields one channel.
                mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Naadan Chords", NotificationManager.IMPORTANCE_DEFAULT));
            }

            // setAutoCancel(true) dismisses the notification when it is tapped, which opens
            // MainActivity through contentIntent.
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(mContext, CHANNEL_ID)
                            .setSmallIcon(R.drawable.nc_notification_icon)
                            .setContentTitle("Naadan Chords")
                            .setContentText(message)
                            .setAutoCancel(true)
                            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                            .setColor(ContextCompat.getColor(MyGcmListenerService.this.getBaseContext(), R.color.colorPrimary));

            NotificationCompat.BigPictureStyle bigPictureStyle;
            // Without a bitmap the builder keeps the default style, showing only the title and the
            // message.
            if (result != null) {
                bigPictureStyle = new NotificationCompat.BigPictureStyle();
                bigPictureStyle.bigPicture(result);
                bigPictureStyle.setSummaryText(message);
                mBuilder.setStyle(bigPictureStyle);
            }
            mBuilder.setContentIntent(contentIntent);

            mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
        }
    }
}
