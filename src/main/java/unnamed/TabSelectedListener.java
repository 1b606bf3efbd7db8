/*
 * Keeps the pager in step with the tab strip: a tapped tab moves the pager to the tab's own index,
 * so tab positions must match page positions one to one.
 */
package unnamed;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zendania.naadanchords.MainActivity;

/**
 * A tapped tab shows its page.
 */
public class TabSelectedListener implements TabLayout.OnTabSelectedListener {

    private final ViewPager viewPager;

    public TabSelectedListener(MainActivity activity, ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
