package unnamed;

import android.view.View;
import android.widget.ListView;

import com.zendania.naadanchords.MainActivity;

import java.util.Random;

import app.ui.SectionListFragment;
import app.ui.ViewIds;

/**
 * Opens a random post of the current section's loaded list, as a click on that row would, so the
 * post screen gets the same extras. A tab without loaded posts does nothing.
 */
public class ShuffleClickListener implements View.OnClickListener {

    private final MainActivity activity;
    private final Random random = new Random();

    public ShuffleClickListener(int code, MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Object fragment = activity.pagerAdapter.getItem(activity.viewPager.getCurrentItem());
        if (!(fragment instanceof SectionListFragment) || ((SectionListFragment) fragment).getView() == null) {
            return;
        }
        ListView listView = ((SectionListFragment) fragment).getView().findViewById(ViewIds.listView);
        int count = listView.getCount();
        if (count == 0) {
            return;
        }
        int position = random.nextInt(count);
        listView.performItemClick(null, position, listView.getItemIdAtPosition(position));
    }
}
