package unnamed;

import android.widget.Toast;

import com.zendania.naadanchords.PostDetailActivity;
import com.zendania.naadanchords.R;

/**
 * The server's answer to a rating; the stars were already drawn, so only a failure is told.
 */
public class RatingCallback implements ServiceCallback<Boolean> {

    private final PostDetailActivity activity;

    public RatingCallback(int code, PostDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Boolean result) {
        if (!result) {
            Toast.makeText(activity, R.string.detail_rating_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
