package unnamed;

import android.view.View;

import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.LoadAdError;

import app.ads.AdBanner;

/**
 * A native ad that could not be loaded takes its template off the screen.
 */
public class AdErrorCallback implements AdBanner.AdErrorListener {

    private final TemplateView template;

    public AdErrorCallback(TemplateView template, int code) {
        this.template = template;
    }

    @Override
    public void onAdFailed(LoadAdError error) {
        template.setVisibility(View.GONE);
    }
}
