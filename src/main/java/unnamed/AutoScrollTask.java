package unnamed;

import com.zendania.naadanchords.SavedPostDetail;

/**
 * One auto-scroll tick of SavedPostDetail: moves the content by the scroll level in pixels and
 * posts itself again while the level is above 0.
 */
public class AutoScrollTask implements Runnable {

    private static final long TICK_MS = 40;

    private final SavedPostDetail activity;

    public AutoScrollTask(int code, SavedPostDetail activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.autoScrollLevel <= 0) {
            return;
        }
        activity.scrollContainer.scrollBy(0, activity.autoScrollLevel);
        activity.scrollHandler.postDelayed(this, TICK_MS);
    }
}
