package unnamed;

import com.zendania.naadanchords.PostDetailActivity;

/**
 * One auto-scroll tick: moves the post down by the scroll level in pixels and comes again while
 * the level is above 0.
 */
public class ActivityRunnable implements Runnable {

    private static final long TICK_MILLIS = 40;

    private final PostDetailActivity activity;

    public ActivityRunnable(int code, PostDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.scrollSteps > 0) {
            activity.scrollContainer.scrollBy(0, activity.scrollSteps);
            activity.handler.postDelayed(this, TICK_MILLIS);
        }
    }
}
