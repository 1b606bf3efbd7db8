/*
 * Serves two listener roles, and code chooses which one acts. A native ad loaded under code 3 is
 * put into the TemplateView held in target, which is then shown. A Boolean result under code 4
 * reports a comment delete and reloads the comments on success. Calls under any other code do
 * nothing.
 */
package unnamed;

import android.view.View;
import android.widget.Toast;

import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.zendania.naadanchords.R;
import com.zendania.naadanchords.SavedPostDetail;

/**
 * Two of SavedPostDetail's results: code 3 shows a loaded native ad in the template, code 4 takes
 * the answer of a comment delete.
 */
public class DetailResultCallback implements NativeAd.OnNativeAdLoadedListener, ServiceCallback<Boolean> {

    private final SavedPostDetail activity;
    /**
     * Untyped. It is cast to TemplateView only for code 3, so under that code it has to be one.
     */
    private final Object target;
    private final int code;

    /**
     * The last boolean is not stored.
     */
    public DetailResultCallback(SavedPostDetail activity, Object target, int code, boolean unused) {
        this.activity = activity;
        this.target = target;
        this.code = code;
    }

    @Override
    public void onNativeAdLoaded(NativeAd nativeAd) {
        if (code == 3) {
            TemplateView template = (TemplateView) target;
            template.setNativeAd(nativeAd);
            template.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResult(Boolean deleted) {
        if (code != 4) {
            return;
        }
        // Boolean.TRUE.equals treats both false and null as failure.
        if (Boolean.TRUE.equals(deleted)) {
            Toast.makeText(activity, R.string.comment_delete_success, Toast.LENGTH_SHORT).show();
            // The comments are fetched again rather than the deleted one being removed from the
            // list here.
            activity.loadComments();
        } else {
            Toast.makeText(activity, R.string.comment_delete_failure, Toast.LENGTH_SHORT).show();
        }
    }
}
