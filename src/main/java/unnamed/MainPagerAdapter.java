package unnamed;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zendania.naadanchords.R;

import app.ui.SavedPostsFragment;
import app.ui.SectionListFragment;

/**
 * The main screen's tabs: sections 1 to 3, the saved songs at position 3, then sections 4 to 6.
 * Each fragment is made once and kept, so getItem gives the same instance the pager shows.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {

    private static final int SAVED_POSITION = 3;

    private final String[] titles;
    private final String[] sectionPaths;
    private final String baseUrl;
    private final Fragment[] fragments;

    public MainPagerAdapter(Activity activity, FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        titles = activity.getResources().getStringArray(R.array.main_tab_titles);
        sectionPaths = activity.getResources().getStringArray(R.array.section_paths);
        baseUrl = activity.getString(R.string.base_url);
        fragments = new Fragment[titles.length];
    }

    @Override
    public Fragment getItem(int position) {
        if (fragments[position] == null) {
            if (position == SAVED_POSITION) {
                fragments[position] = SavedPostsFragment.newInstance();
            } else {
                int section = position < SAVED_POSITION ? position + 1 : position;
                fragments[position] = SectionListFragment.newInstance(section, baseUrl + sectionPaths[section - 1]);
            }
        }
        return fragments[position];
    }

    /**
     * A fragment the manager restored after a restart takes the place of a new one.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments[position] = fragment;
        return fragment;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
