/*
 * Drives PostDetailActivity under Robolectric against a stub API server. Each test opens the
 * screen with an intent shaped like a list row's and waits until the WebView has been handed the
 * generated page. It then fires the WebView client's page-finished callback by hand, because
 * Robolectric's WebView never loads anything itself. The static helpers open, loaded and page are
 * not private, so other tests in the package can reuse this loading sequence. setUp signs out and
 * tearDown clears the static ad-free flag, which otherwise carries over to later tests in the same
 * process.
 */
package com.zendania.naadanchords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.amplifyframework.core.Amplify;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import stub.api.ApiServer;

/**
 * The post screen: a post from the server shown, transposed and auto-scrolled, the error view and
 * its retry, sharing, and the visit the server records.
 */
@RunWith(RobolectricTestRunner.class)
public class PostDetailTest {

    private ApiServer server;

    @Before
    public void setUp() {
        // Kept so tests can read what the server recorded, such as post visits, and can stop it to
        // force a failed load.
        server = TestSupport.server();
        // Each test starts with no signed-in session; the callback is empty, so nothing waits for
        // the sign-out to complete.
        Amplify.Auth.signOut(done -> { });
    }

    @After
    public void tearDown() {
        // isAdFree is static and the auto-scroll test sets it to true; resetting it stops later
        // tests from inheriting the subscriber layout.
        MainActivity.isAdFree = false;
    }

    /** Opens a post as a list row does; the page is not loaded yet. */
    static ActivityController<PostDetailActivity> open(String postId) {
        // The title carries an HTML entity, so the share test can check how the title is turned
        // into plain text in the subject.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostDetailActivity.class)
                .putExtra("postId", postId)
                .putExtra("title", "Mazha Peyyum Raavil &#8211; Unplugged")
                .putExtra("category", "malayalam");
        // setup() drives the activity through create, start and resume, so its views and listeners
        // exist before the test looks at them.
        return Robolectric.buildActivity(PostDetailActivity.class, intent).setup().visible();
    }

    static PostDetailActivity openLoaded(String postId) {
        return loaded(open(postId));
    }

    /** Waits until the post's page is in the WebView and has finished loading. */
    static PostDetailActivity loaded(ActivityController<PostDetailActivity> controller) {
        PostDetailActivity activity = controller.get();
        // The page is produced after the server answers, so this polls until loadDataWithBaseURL
        // has been called at least once.
        TestSupport.waitFor(() -> page(activity) != null);
        // The screen's page-finished handling runs only when the test triggers it.
        finishPage(activity);
        return activity;
    }

    /** What the WebView tells its client when the page is done. */
    static void finishPage(PostDetailActivity activity) {
        // Robolectric's WebView never loads content, so the registered client is called directly
        // to simulate completion.
        shadowOf(activity.webView).getWebViewClient().onPageFinished(activity.webView, "about:blank");
    }

    static String page(PostDetailActivity activity) {
        // Null until the activity first calls loadDataWithBaseURL; afterwards it holds the latest
        // HTML, so a page rebuilt by a transpose is seen here.
        ShadowWebView.LoadDataWithBaseURL load = shadowOf(activity.webView).getLastLoadDataWithBaseURL();
        return load == null ? null : load.data;
    }

    private static boolean shown(PostDetailActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(PostDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void serverPostIsShownAndTheVisitRecorded() {
        PostDetailActivity activity = openLoaded("101");

        assertTrue(page(activity).contains("Mazha Peyyum Raavil"));
        assertTrue(page(activity).contains("<span class=\"chord\">Am</span>"));
        assertFalse(shown(activity, R.id.progressBar));
        assertTrue(shown(activity, R.id.chordControls));
        assertTrue(shown(activity, R.id.rate_post_section));
        assertTrue(shown(activity, R.id.comments_section));
        // The visit is recorded outside the test thread, so the test polls the server's record
        // instead of asserting at once.
        TestSupport.waitFor(() -> server.postVisits().contains("101"));
        // the native ad never fills here, so its slot goes away
        TestSupport.waitFor(() -> activity.findViewById(R.id.native_ad_template).getVisibility() == View.GONE);
    }

    @Test
    public void transposingShiftsTheChordsAndBack() {
        PostDetailActivity activity = openLoaded("101");

        // One semitone up turns every Am span into A#m in the rebuilt page, and the label shows
        // the signed offset, here +1.
        activity.findViewById(R.id.transposeUp).performClick();
        assertTrue(page(activity).contains("<span class=\"chord\">A#m</span>"));
        assertFalse(page(activity).contains("<span class=\"chord\">Am</span>"));
        assertEquals("Transpose +1", text(activity, R.id.transposeLabel));

        // Back at offset zero, the label drops the number and reads plain "Transpose".
        activity.findViewById(R.id.transposeDown).performClick();
        assertTrue(page(activity).contains("<span class=\"chord\">Am</span>"));
        assertEquals("Transpose", text(activity, R.id.transposeLabel));
    }

    @Test
    public void adFreeUserScrollsTheSongAutomatically() {
        // Set before open so the activity builds the subscriber controls: the scroll label shown
        // and the getAutoscroll offer hidden.
        MainActivity.isAdFree = true;
        ActivityController<PostDetailActivity> controller = open("101");
        PostDetailActivity activity = loaded(controller);
        assertTrue(shown(activity, R.id.scrollLabel));
        assertFalse(shown(activity, R.id.getAutoscroll));
        ((View) activity.webView.getParent()).setPadding(0, 0, 0, 20000); // a long song
        // Idling the main looper lets the larger padding take effect, so the container has room to
        // scroll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        activity.findViewById(R.id.scrollDown).performClick();
        activity.findViewById(R.id.scrollDown).performClick();
        // Each scrollDown click raises scrollSteps by one, so two clicks give 2 and the label
        // "Scroll 2".
        assertEquals(2, activity.scrollSteps);
        assertEquals("Scroll 2", text(activity, R.id.scrollLabel));
        // Advancing the main looper by 400 ms runs the posted scroll steps, so the offset must
        // have grown above zero.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        int scrolled = activity.scrollContainer.getScrollY();
        assertTrue(scrolled > 0);

        activity.findViewById(R.id.scrollUp).performClick();
        activity.findViewById(R.id.scrollUp).performClick();
        // Two scrollUp clicks bring the level back to zero; the following idle checks that
        // scrolling stopped, because the offset must not change.
        assertEquals("Scroll", text(activity, R.id.scrollLabel));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(scrolled, activity.scrollContainer.getScrollY());

        activity.findViewById(R.id.scrollDown).performClick();
        // Scrolling is running when the activity is torn down, and the assertion checks that no
        // scroll runnable is left pending on its handler.
        controller.pause().stop().destroy();
        assertFalse(activity.handler.hasCallbacks(activity.scrollRunnable));
    }

    @Test
    public void autoScrollIsOfferedToUsersWithoutSubscription() {
        PostDetailActivity activity = openLoaded("101");
        // Without a subscription, the scroll controls are hidden and only the getAutoscroll offer
        // remains.
        assertFalse(shown(activity, R.id.scrollLabel));
        assertFalse(shown(activity, R.id.scrollDown));

        activity.findViewById(R.id.getAutoscroll).performClick();
        // getNextStartedActivity returns the intent the activity asked to start; the premium
        // screen receives the calling screen's name and a title.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GetPremium.class.getName(), next.getComponent().getClassName());
        assertEquals("PostDetailActivity", next.getStringExtra("source"));
        assertTrue(next.hasExtra("title"));
    }

    @Test
    public void failedLoadShowsTheErrorViewAndRetryLoadsAgain() {
        // With the server stopped, the post request fails and the error view must appear in place
        // of the progress bar.
        server.stop();
        PostDetailActivity activity = open("101").get();
        try {
            TestSupport.waitFor(() -> shown(activity, R.id.netErrorContainer));
            assertFalse(shown(activity, R.id.progressBar));
        } finally {
            // The server is restarted in finally, so a failed assertion still leaves a running
            // server; the field is reassigned so the retry below uses the new instance.
            server = ApiServer.startDefault();
        }

        // The retry requests the post again; with the server back, the page arrives, the error
        // view hides and the controls show.
        activity.findViewById(R.id.netErrorRetry).performClick();
        TestSupport.waitFor(() -> page(activity) != null);
        finishPage(activity);
        assertFalse(shown(activity, R.id.netErrorContainer));
        assertTrue(shown(activity, R.id.chordControls));
    }

    @Test
    public void shareOffersTheSubjectAndLink() {
        PostDetailActivity activity = openLoaded("101");
        shadowOf(activity).clickMenuItem(R.id.share_post);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent is wrapped in a chooser, so the actual ACTION_SEND intent is read from
        // EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The subject is the app name, a separator, then the title, with the encoded dash from the
        // intent extra turned into a plain hyphen.
        assertEquals("Naadan Chords - Mazha Peyyum Raavil - Unplugged", share.getStringExtra(Intent.EXTRA_SUBJECT));
        String link = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(link.startsWith(activity.getString(R.string.site_url)));
        // The link is the site URL followed by the post id.
        assertTrue(link.endsWith("/101"));
    }
}
