package app.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.nativead.NativeAd;
import com.zendania.naadanchords.GetPremium;
import com.zendania.naadanchords.R;

/**
 * The app's ads: the banner under the main and category screens, the native ad on the post
 * screens, and the premium offer shown when a feature needs the subscription.
 */
public class AdBanner {

    /** Told when a native ad could not be loaded. */
    public interface AdErrorListener {
        void onAdFailed(LoadAdError error);
    }

    private final Context context;
    private View container;
    private WindowManager windowManager;

    public AdBanner(Context context) {
        this.context = context;
    }

    public AdBanner(View container, WindowManager windowManager, Activity activity) {
        this.context = activity;
        this.container = container;
        this.windowManager = windowManager;
    }

    public void initialize() {
        MobileAds.initialize(context);
    }

    /** Puts an anchored banner as wide as the screen into the container. */
    public void loadBanner() {
        AdView adView = new AdView(context);
        adView.setAdUnitId(context.getString(R.string.banner_ad_unit_id));
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        int widthDp = (int) (metrics.widthPixels / metrics.density);
        adView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, widthDp));
        ((ViewGroup) container).removeAllViews();
        ((ViewGroup) container).addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    public void loadNativeAd(NativeAd.OnNativeAdLoadedListener onLoaded, AdErrorListener onError) {
        AdLoader adLoader = new AdLoader.Builder(context, context.getString(R.string.native_ad_unit_id))
                .forNativeAd(onLoaded)
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        onError.onAdFailed(error);
                    }
                })
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /** Saving songs needs the subscription: says so and opens the premium screen. */
    public void showLoginRequired() {
        String title = context.getString(R.string.premium_page_limit_reached);
        Toast.makeText(context, title, Toast.LENGTH_LONG).show();
        Intent intent = new Intent(context, GetPremium.class);
        intent.putExtra("title", title);
        intent.putExtra("source", context.getClass().getSimpleName());
        context.startActivity(intent);
    }
}
