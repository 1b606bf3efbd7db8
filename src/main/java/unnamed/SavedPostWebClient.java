package unnamed;

import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.zendania.naadanchords.SavedPostDetail;

/**
 * SavedPostDetail's page client: local "/assets/" and "/res/" requests go through the activity's
 * asset loader; a finished page hides the progress and shows the controls, rating and comments.
 */
public class SavedPostWebClient extends WebViewClient {

    private final SavedPostDetail activity;
    private final ProgressBar progressBar;

    public SavedPostWebClient(SavedPostDetail activity, ProgressBar progressBar) {
        this.activity = activity;
        this.progressBar = progressBar;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return activity.assetLoader.shouldInterceptRequest(request.getUrl());
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        progressBar.setVisibility(View.GONE);
        activity.chordControls.setVisibility(View.VISIBLE);
        if (activity.ratePostSection != null) {
            activity.ratePostSection.setVisibility(View.VISIBLE);
        }
        if (activity.commentsSection != null) {
            activity.commentsSection.setVisibility(View.VISIBLE);
        }
    }
}
