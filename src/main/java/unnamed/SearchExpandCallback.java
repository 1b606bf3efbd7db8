/*
 * Resets the search when the search view collapses. It looks up the fragment of the pager's
 * current page and clears its search only if that fragment is a section list; other pages are left
 * alone.
 */
package unnamed;

import com.zendania.naadanchords.MainActivity;

import app.ui.SectionListFragment;

/**
 * Closing the search view brings back the current section's full list.
 */
public class SearchExpandCallback {

    private final MainActivity activity;

    public SearchExpandCallback(int code, MainActivity activity) {
        this.activity = activity;
    }

    public void onCollapse() {
        Object fragment = activity.pagerAdapter.getItem(activity.viewPager.getCurrentItem());
        if (fragment instanceof SectionListFragment) {
            ((SectionListFragment) fragment).clearSearch();
        }
    }
}
