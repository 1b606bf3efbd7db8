package unnamed;

import android.widget.Toast;

import com.zendania.naadanchords.R;
import com.zendania.naadanchords.SavedPostDetail;

/**
 * The answer to a rating sent from SavedPostDetail; the stars were drawn already, so only a
 * failure is told.
 */
public class RatingSubmitCallback implements ServiceCallback<Boolean> {

    private final SavedPostDetail activity;

    public RatingSubmitCallback(int code, SavedPostDetail activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Boolean saved) {
        if (!Boolean.TRUE.equals(saved)) {
            Toast.makeText(activity, R.string.detail_rating_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
