/*
 * Exercises MainActivity and CategoryActivity against the local ApiServer: tabs and drawer, paging
 * of section lists, failure and retry, search, shuffle and the ad-free switch. setUp starts the
 * server, signs out and clears the section adapters so no list or session carries over between
 * tests. tearDown resets the static isAdFree flag for the same reason. Lists fill asynchronously,
 * so checks wait on row counts instead of asserting at once.
 */
package com.zendania.naadanchords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.amplifyframework.auth.AuthUserAttribute;
import com.amplifyframework.auth.AuthUserAttributeKey;
import com.amplifyframework.core.Amplify;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.zendania.naadanchords.gcm.RegistrationIntentService;
import com.zendania.naadanchords.model.Post;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;

import app.ui.PostListAdapter;
import app.ui.SavedPostsFragment;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        Amplify.Auth.signOut(done -> { });
        TestSupport.clearSectionAdapters();
    }

    @After
    public void tearDown() {
        MainActivity.isAdFree = false;
    }

    /**
     * setup runs the activity through create, start and resume, so the pager and its fragments
     * exist when this returns.
     */
    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private ListView list(MainActivity activity, int position) {
        // The page's fragment must already have a view; otherwise getView gives null and this
        // throws.
        return ((Fragment) activity.pagerAdapter.getItem(position)).getView().findViewById(R.id.listView);
    }

    private static void waitForRows(ListView list, int count) {
        // Waits until an adapter is set and holds exactly count rows; an offline or unloaded list
        // has no adapter.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
    }

    private static List<String> ids(ListView list) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ids.add(((Post) list.getAdapter().getItem(i)).getPostId());
        }
        return ids;
    }

    @Test
    public void mainScreenShowsSevenTabsAndTheSignedOutDrawer() {
        MainActivity activity = start();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        String[] titles = activity.getResources().getStringArray(R.array.main_tab_titles);
        // Seven tabs titled from main_tab_titles, the fourth of them being the saved posts page.
        assertEquals(7, tabs.getTabCount());
        assertEquals(titles[3], tabs.getTabAt(3).getText().toString());
        assertTrue(activity.pagerAdapter.getItem(3) instanceof SavedPostsFragment);
        // Selecting a tab must move the pager to the same index.
        tabs.getTabAt(5).select();
        assertEquals(5, activity.viewPager.getCurrentItem());

        NavigationView nav = activity.findViewById(R.id.nav_view);
        assertTrue(nav.getMenu().findItem(R.id.nav_login).isVisible());
        assertFalse(nav.getMenu().findItem(R.id.nav_account).isVisible());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ad_view_container).getVisibility());
        // Creating the screen also starts the registration service.
        assertEquals(RegistrationIntentService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void signedInDrawerShowsTheAccountItem() {
        // a picture on this machine's server, so that the account icon is not fetched from outside
        Amplify.Auth.signUp("asha", "secret1", List.of(new AuthUserAttribute(AuthUserAttributeKey.picture(),
                "http://127.0.0.1:8765/images/asha.png")), name -> { }, error -> { });
        // The account item appears only after the session and user attributes answer, hence the
        // wait below.
        Amplify.Auth.signIn("asha", "secret1", result -> { }, error -> { });
        MainActivity activity = start();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        TestSupport.waitFor(() -> nav.getMenu().findItem(R.id.nav_account).isVisible());
        assertFalse(nav.getMenu().findItem(R.id.nav_login).isVisible());
    }

    @Test
    public void sectionListsTheServersPostsAndLoadsPageTwoAtTheEnd() {
        MainActivity activity = start();
        ListView list = list(activity, 0);
        // A section's first page holds ten posts.
        waitForRows(list, 10);
        Post first = (Post) list.getAdapter().getItem(0);
        View row = list.getAdapter().getView(0, null, list);
        String shown = ((TextView) row.findViewById(R.id.postTitle)).getText().toString();
        // Titles arrive with HTML entities; the row must show them decoded, e.g. &#8211; as a dash
        // and &#8217; as an apostrophe.
        assertEquals(first.getTitle().replace("&#8211;", "-").replace("&#8217;", "'"), shown);
        assertFalse(shown.contains("&#"));
        assertEquals(" | " + first.getAuthorName(), ((TextView) row.findViewById(R.id.postAuthor)).getText().toString());

        // Selecting the last of the ten rows reaches the end of the list and loads page two, which
        // adds two posts for 12.
        list.setSelection(9);
        waitForRows(list, 12);
    }

    @Test
    public void aFailedPageIsAskedForAgainAndTheNextLoadIsReportedAsFinished() {
        Context context = RuntimeEnvironment.getApplication();
        List<String> events = new ArrayList<>();
        // An adapter built by hand on section 1's URL, recording each load event in order.
        PostListAdapter adapter = new PostListAdapter(context.getString(R.string.base_url) + "/posts?section=1",
                context, new ArrayList(), new PostListAdapter.LoadListener() {
                    public void onLoadFailed() { events.add("failed"); }
                    public void onLoadFinished() { events.add("finished"); }
                    public void onLoadStarted() { events.add("started"); }
                }, null);
        TestSupport.waitFor(() -> adapter.getCount() == 10);
        // Stopping the server makes the next page fail; the later server() call brings it back.
        TestSupport.server().stop();
        adapter.loadNextPage();
        TestSupport.waitFor(() -> events.contains("failed"));

        TestSupport.server();
        adapter.loadNextPage();
        TestSupport.waitFor(() -> events.size() == 6);
        // Three loads, each started and then finished or failed: page one, page two failing, page
        // two again. The failure did not skip a page, so the count is 10 plus 2.
        assertEquals(List.of("started", "finished", "started", "failed", "started", "finished"), events);
        assertEquals(12, adapter.getCount());
    }

    @Test
    public void aRecreatedScreenShowsTheCachedSectionsFailure() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitForRows(list(controller.get(), 0), 10);
        // After recreation the server is stopped; reaching the end must show the empty layout, so
        // the rebuilt fragment still reports load failures.
        MainActivity activity = controller.recreate().get();
        ListView list = list(activity, 0);
        waitForRows(list, 10);
        TestSupport.server().stop();
        list.setSelection(9);
        View page = ((Fragment) activity.pagerAdapter.getItem(0)).getView();
        TestSupport.waitFor(() -> page.findViewById(R.id.emptyLayout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void searchReplacesTheListAndCollapsingRestoresIt() {
        MainActivity activity = start();
        ListView list = list(activity, 0);
        waitForRows(list, 10);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        TestSupport.waitFor(() -> toolbar.getMenu().findItem(R.id.menu_search) != null);
        MenuItem search = toolbar.getMenu().findItem(R.id.menu_search);

        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("kaatrin", true);
        waitForRows(list, 1);
        // Only post 102 matches this query.
        assertEquals("102", ((Post) list.getAdapter().getItem(0)).getPostId());

        search.collapseActionView();
        // No wait here: collapsing must restore the full first page at once.
        assertEquals(10, list.getAdapter().getCount());
    }

    @Test
    public void offlineShowsTheEmptyViewAndRetryReloads() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the app count as offline, so the list gets no adapter at
        // all.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity activity = start();
        View page = ((Fragment) activity.pagerAdapter.getItem(0)).getView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.emptyLayout).getVisibility());
        assertEquals(null, list(activity, 0).getAdapter());

        shadowOf(cm).setActiveNetworkInfo(online);
        // Retry hides the empty view at once and then loads the ten rows.
        page.findViewById(R.id.retryButton).performClick();
        assertEquals(View.GONE, page.findViewById(R.id.emptyLayout).getVisibility());
        waitForRows(list(activity, 0), 10);
    }

    @Test
    public void shuffleOpensALoadedPostWithTheRowExtras() {
        MainActivity activity = start();
        ListView list = list(activity, 0);
        waitForRows(list, 10);
        activity.findViewById(R.id.shuffle_button).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PostDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The position extra points back into the list, so every extra can be compared with that
        // row's post.
        Post post = (Post) list.getAdapter().getItem(intent.getIntExtra("position", -1));
        assertEquals(post.getPostId(), intent.getStringExtra("postId"));
        assertEquals(post.getTitle(), intent.getStringExtra("title"));
        assertEquals(post.getAuthorName(), intent.getStringExtra("authorName"));
        assertEquals(post.getCreatedAt(), intent.getLongExtra("createdAt", 0));
    }

    @Test
    public void categoryListsOnlyItsPostsAndUpFinishes() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryActivity.class)
                .putExtra("title", "Malayalam").putExtra("category", "malayalam").putExtra("sectionNumber", 8);
        CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.listView);
        waitForRows(list, 4);
        // Only the category's four posts, in descending id order.
        assertEquals(List.of("110", "107", "104", "101"), ids(list));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());

        // The home (up) item finishes the activity.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adFreeHidesTheBanners() {
        MainActivity.isAdFree = true;
        MainActivity activity = start();
        assertEquals(View.GONE, activity.findViewById(R.id.ad_view_container).getVisibility());
        // Without the banner the pager drops its bottom padding to 0.
        assertEquals(0, activity.viewPager.getPaddingBottom());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryActivity.class)
                .putExtra("title", "Tamil").putExtra("category", "tamil");
        CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
        assertEquals(View.GONE, category.findViewById(R.id.adView).getVisibility());
        // The category screen follows the same flag: no banner and no bottom padding on its
        // fragment container.
        assertEquals(0, category.findViewById(R.id.fragmentContainer).getPaddingBottom());
    }
}
