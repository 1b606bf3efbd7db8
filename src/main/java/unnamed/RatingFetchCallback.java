package unnamed;

import com.zendania.naadanchords.SavedPostDetail;

/**
 * The signed-in user's stored rating of the post, drawn in SavedPostDetail's stars.
 */
public class RatingFetchCallback implements ServiceCallback<Integer> {

    private final SavedPostDetail activity;

    public RatingFetchCallback(int code, SavedPostDetail activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Integer rating) {
        if (rating == null) {
            return;
        }
        activity.userRating = rating;
        activity.updateStars(rating);
    }
}
