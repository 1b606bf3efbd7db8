/*
 * Routes a submitted search to the section list on the pager's current page. Pages that are not
 * section lists ignore the query, and typing alone starts no search.
 */
package unnamed;

import androidx.appcompat.widget.SearchView;

import com.zendania.naadanchords.MainActivity;

import app.ui.SectionListFragment;

/**
 * A submitted query searches the current section; the results replace its list.
 */
public class SearchQueryListener implements SearchView.OnQueryTextListener {

    private final MainActivity activity;

    public SearchQueryListener(int code, MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        Object fragment = activity.pagerAdapter.getItem(activity.viewPager.getCurrentItem());
        if (fragment instanceof SectionListFragment) {
            ((SectionListFragment) fragment).search(query);
        }
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning false leaves each keystroke to the SearchView's default handling, so searching
        // happens only on submit.
        return false;
    }
}
