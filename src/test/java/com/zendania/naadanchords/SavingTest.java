package com.zendania.naadanchords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.amplifyframework.core.Amplify;
import com.zendania.naadanchords.model.Post;
import com.zendania.naadanchords.model.SavedPost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import app.storage.SavedPostsDatabase;

/**
 * Saving posts for offline use: from a list row and from the post screen, the saved tab, the
 * saved post screen offline, and deleting.
 */
@RunWith(RobolectricTestRunner.class)
public class SavingTest {

    @Before
    public void setUp() throws Exception {
        // The returned server is not needed; the call is made for its reset, so every test sees
        // the same posts.
        TestSupport.server();
        Amplify.Auth.signOut(done -> { });
        TestSupport.clearSectionAdapters();
    }

    @After
    public void tearDown() {
        // isAdFree is static and outlives the activity, so without this reset
        // userWithoutTheSubscriptionIsSentToGetPremium would see a leftover true.
        MainActivity.isAdFree = false;
    }

    @Test
    public void rowSavesShowNewestFirstInTheSavedTabAndARowsDeleteRemovesIt() {
        // With isAdFree set, a save goes through instead of opening GetPremium.
        MainActivity.isAdFree = true;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        View row = saveFromRow(activity, "103");
        assertEquals(View.GONE, row.findViewById(R.id.savePostButton).getVisibility());
        TestSupport.waitFor(() -> saved().size() == 1);
        // saved_on keeps whole seconds, so waiting over one second makes post 105 strictly newer
        // than 103; otherwise both could share a timestamp and the newest-first order below would
        // not be fixed.
        TestSupport.idleFor(1100); // saved_on keeps whole seconds
        saveFromRow(activity, "105");
        TestSupport.waitFor(() -> saved().size() == 2);
        assertTrue(detailFile("105").exists());

        ListView savedList = savedList(activity);
        assertEquals(2, savedList.getAdapter().getCount());
        // Row 0 is post 105 because it was saved last.
        assertEquals("Vaanam Paarthu - Reprise", rowTitle(savedList, 0));
        assertEquals("Dil Ki Raahein", rowTitle(savedList, 1));

        // The position alone picks the row; a null view and id 0 are enough to fire the list's
        // click listener.
        savedList.performItemClick(null, 0, 0);
        Intent open = lastStarted();
        assertEquals(SavedPostDetail.class.getName(), open.getComponent().getClassName());
        assertEquals("105", open.getStringExtra("postId"));

        // Row 0 is post 105, so its delete removes that record and its file, then restarts
        // MainActivity.
        savedList.getAdapter().getView(0, null, savedList).findViewById(R.id.deleteSavedButton).performClick();
        assertEquals(MainActivity.class.getName(), lastStarted().getComponent().getClassName());
        assertFalse(detailFile("105").exists());
        // The saved tab reloads its list on resume, which drops the deleted row from the count.
        controller.pause().resume();
        assertEquals(1, savedList.getAdapter().getCount());
        assertEquals("Dil Ki Raahein", rowTitle(savedList, 0));
    }

    @Test
    public void postScreenSavesAndASecondSaveIsToldItIsSavedAlready() {
        MainActivity.isAdFree = true;
        PostDetailActivity screen = saveFromPostScreen("103", "Dil Ki Raahein");
        assertEquals("103", saved().get(0).getPostId());
        assertEquals("Saved Dil Ki Raahein", ShadowToast.getTextOfLatestToast());

        // A second save of the same post only shows a toast; the idle gives any late write time,
        // so the count check would catch a duplicate record.
        shadowOf(screen).clickMenuItem(R.id.save_post);
        assertEquals("You've already saved this song", ShadowToast.getTextOfLatestToast());
        TestSupport.idleFor(300);
        assertEquals(1, saved().size());
    }

    @Test
    public void savedPostOpensOfflineTransposesAndIsDeletedFromItsMenu() {
        MainActivity.isAdFree = true;
        // The title keeps its HTML entity as a list row would pass it; the page check below looks
        // only for the plain words.
        saveFromPostScreen("101", "Mazha Peyyum Raavil &#8211; Unplugged");
        Intent open = savedTabIntent();
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see itself as offline, so the saved screen has to
        // show the stored copy.
        shadowOf(cm).setActiveNetworkInfo(null);

        SavedPostDetail screen = Robolectric.buildActivity(SavedPostDetail.class, open).setup().get();
        String page = page(screen);
        assertTrue(page.contains("Mazha Peyyum Raavil"));
        assertTrue(page.contains(chord("Am")));
        assertFalse(page.contains("youtube.com/embed"));
        assertFalse(page.contains("<img"));
        // Robolectric's WebView never finishes loading by itself, so the client is called by hand
        // to reach the code that shows the chord controls.
        shadowOf(screen.webView).getWebViewClient().onPageFinished(screen.webView, null);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.chordControls).getVisibility());

        screen.findViewById(R.id.transposeUp).performClick();
        // One step up turns Am into A#m, and no Am span is left.
        assertTrue(page(screen).contains(chord("A#m")));
        assertFalse(page(screen).contains(chord("Am")));
        screen.findViewById(R.id.transposeDown).performClick();
        screen.findViewById(R.id.transposeDown).performClick();
        // From A#m, two steps down give Am and then G#m, a net shift of -1 as the label shows.
        assertTrue(page(screen).contains(chord("G#m")));
        assertEquals("Transpose -1", screen.transposeLabel.getText().toString());

        shadowOf(screen).clickMenuItem(R.id.delete_post);
        assertTrue(saved().isEmpty());
        assertFalse(detailFile("101").exists());
        assertEquals(MainActivity.class.getName(), lastStarted().getComponent().getClassName());
    }

    @Test
    public void userWithoutTheSubscriptionIsSentToGetPremium() {
        // isAdFree is false here, either by default or after tearDown, so a save should open
        // GetPremium.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        saveFromRow(activity, "103");
        Intent premium = lastStarted();
        assertEquals(GetPremium.class.getName(), premium.getComponent().getClassName());
        assertEquals("MainActivity", premium.getStringExtra("source"));
        assertNotNull(premium.getStringExtra("title"));

        // Switching to the saved tab shows no rows, which confirms the blocked save stored
        // nothing.
        assertEquals(0, savedList(activity).getAdapter().getCount());
        View savedTab = ((Fragment) activity.pagerAdapter.getItem(3)).getView();
        assertEquals(View.VISIBLE, savedTab.findViewById(R.id.savedEmptyLayout).getVisibility());
        assertTrue(saved().isEmpty());
    }

    @Test
    public void missingFileRemovesTheRecordAndClosesTheScreen() {
        MainActivity.isAdFree = true;
        saveFromPostScreen("102", "Kaatrin Mozhi");
        Intent open = savedTabIntent();
        // The file is removed while its database record stays, which is the case this test covers.
        assertTrue(detailFile("102").delete());

        SavedPostDetail screen = Robolectric.buildActivity(SavedPostDetail.class, open).setup().get();
        assertTrue(screen.isFinishing());
        assertEquals("Error reading file. Please save again.", ShadowToast.getTextOfLatestToast());
        assertTrue(saved().isEmpty());
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static List<SavedPost> saved() {
        return new SavedPostsDatabase(app()).getAllPosts();
    }

    private static File detailFile(String postId) {
        // The name is String.hashCode of the id: for "103" it is (49*31+48)*31+51 = 48628, giving
        // 48628.ser in the app's imageDir.
        return new File(app().getDir("imageDir", Context.MODE_PRIVATE), postId.hashCode() + ".ser");
    }

    private static String chord(String name) {
        return "<span class=\"chord\">" + name + "</span>";
    }

    private static String page(SavedPostDetail screen) {
        // Each transpose reloads the WebView, so this reads the most recent loadDataWithBaseURL
        // data, not the first page.
        return shadowOf(screen.webView).getLastLoadDataWithBaseURL().data;
    }

    /** The last screen of the app started, the earlier ones (and permission requests) dropped. */
    private static Intent lastStarted() {
        Intent last = null;
        Intent next;
        // The loop empties the queue, so the next call sees only screens started after this one;
        // it returns null when nothing was started.
        while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
            // Intents with no component, such as permission requests, are skipped.
            if (next.getComponent() != null) {
                last = next;
            }
        }
        return last;
    }

    /** Clicks the save button of the post's row on the first tab. */
    private static View saveFromRow(MainActivity activity, String postId) {
        ListView list = ((Fragment) activity.pagerAdapter.getItem(0)).getView().findViewById(R.id.listView);
        // The first tab's adapter fills only after the server answers, so the rows are looked for
        // once it has items.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (postId.equals(((Post) list.getAdapter().getItem(i)).getPostId())) {
                // A new row view comes from the adapter, so the returned view is the same one
                // whose button was clicked.
                View row = list.getAdapter().getView(i, null, list);
                row.findViewById(R.id.savePostButton).performClick();
                return row;
            }
        }
        throw new AssertionError("no row for post " + postId);
    }

    /** Opens the post screen as a list row does and picks save in its menu. */
    private static PostDetailActivity saveFromPostScreen(String postId, String title) {
        Intent intent = new Intent(app(), PostDetailActivity.class)
                .putExtra("postId", postId).putExtra("title", title).putExtra("authorName", "author");
        PostDetailActivity screen = Robolectric.buildActivity(PostDetailActivity.class, intent).setup().get();
        shadowOf(screen).clickMenuItem(R.id.save_post);
        // The wait needs exactly one record, so this helper suits only the first save in a test.
        TestSupport.waitFor(() -> saved().size() == 1);
        return screen;
    }

    /** Shows the saved tab, as the main screen resumes with it. */
    private static ListView savedList(MainActivity activity) {
        activity.viewPager.setCurrentItem(3);
        // Idling lets the pager create and resume the saved fragment, which loads its list before
        // the view is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((Fragment) activity.pagerAdapter.getItem(3)).getView().findViewById(R.id.savedList);
    }

    private static String rowTitle(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.postTitle)).getText().toString();
    }

    /** Opens the main screen's saved tab and clicks its first row. */
    private static Intent savedTabIntent() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A new MainActivity is built for this, and the click's SavedPostDetail intent is returned
        // so that the test can build that screen itself.
        savedList(activity).performItemClick(null, 0, 0);
        return lastStarted();
    }
}
