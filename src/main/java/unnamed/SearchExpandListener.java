package unnamed;

import android.view.MenuItem;

/**
 * Lets the search item expand and collapse, telling the callback when it collapses.
 */
public class SearchExpandListener implements MenuItem.OnActionExpandListener {

    private final SearchExpandCallback callback;

    public SearchExpandListener(SearchExpandCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        callback.onCollapse();
        return true;
    }
}
