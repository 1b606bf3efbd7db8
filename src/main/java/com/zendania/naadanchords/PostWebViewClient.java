package com.zendania.naadanchords;

import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The post page's client: local /assets/ and /res/ requests go through the activity's asset
 * loader; a finished page brings out the chord controls, rating and comments; a failed page shows
 * the network-error view, whose retry loads the post again.
 */
public class PostWebViewClient extends WebViewClient {

    private final PostDetailActivity activity;

    public PostWebViewClient(int code, PostDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return activity.assetResolver.shouldInterceptRequest(request.getUrl());
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return activity.assetResolver.shouldInterceptRequest(Uri.parse(url));
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (activity.findViewById(R.id.netErrorContainer).getVisibility() == View.VISIBLE) {
            return;
        }
        activity.progressBar.setVisibility(View.GONE);
        activity.chordControls.setVisibility(View.VISIBLE);
        if (activity.rateSection != null) {
            activity.rateSection.setVisibility(View.VISIBLE);
        }
        if (activity.commentsSection != null) {
            activity.commentsSection.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (request.isForMainFrame()) {
            activity.progressBar.setVisibility(View.GONE);
            activity.findViewById(R.id.netErrorContainer).setVisibility(View.VISIBLE);
        }
    }
}
