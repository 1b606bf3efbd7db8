/*
 * Covers three things: the premium purchase screen when billing cannot connect, the push listener
 * turning message bundles into notifications, and the registration service sending its instance
 * token to the stub server. The push tests go through receive, which starts the listener service,
 * hands it a bundle and waits for exactly one notification in Robolectric's NotificationManager
 * shadow. setUp clears the static ad-free flag before each test.
 */
package com.zendania.naadanchords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.zendania.naadanchords.gcm.MyGcmListenerService;
import com.zendania.naadanchords.gcm.RegistrationIntentService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import stub.api.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class PremiumAndPushTest {

    /**
     * The literal toast text GetPremium is expected to show when billing is unavailable.
     */
    private static final String NO_BILLING = "Problem connecting to Google Play. Please retry.";

    private ApiServer server;
    private Context context;

    @Before
    public void setUp() {
        server = TestSupport.server();
        context = RuntimeEnvironment.getApplication();
        MainActivity.isAdFree = false;
    }

    @Test
    public void unavailableBillingShowsTheProblemAndTheBuyButtonRepeatsIt() {
        Intent intent = new Intent(context, GetPremium.class)
                .putExtra("title", "Go Premium")
                .putExtra("source", "PostDetailActivity");
        // The test expects the billing toast to appear already during creation, with the progress
        // layout hidden.
        GetPremium activity = Robolectric.buildActivity(GetPremium.class, intent).setup().get();

        assertEquals(NO_BILLING, ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.progressLayout).getVisibility());
        // The toast count is noted before the click, so the test can prove the buy button shows a
        // new toast and not merely that the earlier one is still the latest.
        int shown = ShadowToast.shownToastCount();

        activity.findViewById(R.id.buyButton).performClick();
        assertEquals(shown + 1, ShadowToast.shownToastCount());
        assertEquals(NO_BILLING, ShadowToast.getTextOfLatestToast());
        // A purchase that could not start must not turn on ad-free status.
        assertFalse(MainActivity.isAdFree);
    }

    @Test
    public void pushMessageWithAnImagePostsABigPictureNotification() {
        Notification notification = receive("New song: Kaatrin Mozhi", "http://127.0.0.1:8765/images/x.png");

        assertEquals("New song: Kaatrin Mozhi", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // A non-null big picture means the image named in the message was attached in big-picture
        // style.
        assertNotNull(shadowOf(notification).getBigPicture());
        assertEquals(MyGcmListenerService.CHANNEL_ID, notification.getChannelId());
        // The channel must also exist on the manager, because Android versions with notification
        // channels do not show notifications posted to a missing channel.
        assertNotNull(notificationManager().getNotificationChannel(MyGcmListenerService.CHANNEL_ID));
    }

    @Test
    public void pushMessageWithoutAnImagePostsPlainText() {
        Notification notification = receive("Chords updated", null);

        assertEquals("Chords updated", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // With no image_url, the notification carries no big picture.
        assertNull(shadowOf(notification).getBigPicture());
    }

    @Test
    public void registrationSendsTheInstallTokenToTheServer() throws Exception {
        RegistrationIntentService service = Robolectric.setupService(RegistrationIntentService.class);
        // onHandleIntent is called directly on the test thread, and the assertions right after it
        // expect the upload to be finished.
        service.onHandleIntent(new Intent(context, RegistrationIntentService.class));

        // The token is requested again with the same sender id and scope, and the test expects it
        // to equal the one the server received.
        String token = InstanceID.getInstance(context).getToken(
                context.getString(R.string.gcm_defaultSenderId), GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
        assertEquals(1, server.pushTokens().size());
        assertEquals(token, server.pushTokens().get(0));
        // The service records success in the default shared preferences under sentTokenToServer.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("sentTokenToServer", false));

        server.stop();
        service.onHandleIntent(new Intent(context, RegistrationIntentService.class));
        // The default of true means a missing key also fails this check, so the failed second
        // registration must write false explicitly.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("sentTokenToServer", true));
    }

    /** Hands a message to the push service and waits for the notification it posts. */
    private Notification receive(String message, String imageUrl) {
        Bundle data = new Bundle();
        data.putString("message", message);
        // When imageUrl is null, the bundle holds a null value under image_url.
        data.putString("image_url", imageUrl);
        MyGcmListenerService service = Robolectric.setupService(MyGcmListenerService.class);
        service.onMessageReceived("/topics/global", data);

        ShadowNotificationManager shadow = shadowOf(notificationManager());
        // Robolectric resets the manager between tests, so the count starts at zero; polling
        // allows the notification to be posted after other work.
        TestSupport.waitFor(() -> shadow.size() == 1);
        // The notification is looked up by the fixed id the service posts under.
        return shadow.getNotification(MyGcmListenerService.NOTIFICATION_ID);
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
