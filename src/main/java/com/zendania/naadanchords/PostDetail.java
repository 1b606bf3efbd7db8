/*
 * Shows one post in a WebView through the site's mobile-view helper page, using the title and URL
 * from the launching Intent. Creates the footer banner and interstitial, then sets up in-app
 * billing and queries for the premium purchase. A failed setup, a failed query or a missing
 * purchase renders the page as non-premium; an owned purchase hides the banner and adds the
 * premium flag to the page URL. The menu saves the post for offline use or shares its URL; Back
 * walks the WebView's history first.
 */
package com.zendania.naadanchords;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.zendania.naadanchords.admob.NaadanChordsAdManager;
import com.zendania.naadanchords.analytics.Analytics;
import com.zendania.naadanchords.db.SaveHandler;
import com.zendania.naadanchords.util.InAppBilling.IabHelper;
import com.zendania.naadanchords.util.InAppBilling.IabResult;
import com.zendania.naadanchords.util.InAppBilling.Inventory;
import com.zendania.naadanchords.volley.NetworkRequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class PostDetail extends AppCompatActivity {

    /**
     * Product ID looked up in the billing inventory.
     */
    static final String SKU_PREMIUM = "nc_premium";
    WebView myWebView;
    NetworkRequestQueue networkRequestQueue;
    ImageLoader mImageLoader;
    String postDetailURL;
    String imageURL;
    String title;
    /**
     * Set by a matching load error; keeps onPageFinished from showing the WebView again until
     * retry clears it.
     */
    Boolean hideWebview = false;
    Boolean isPremium = false;
    private IabHelper mHelper;
    InterstitialAd mInterstitialAd;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        myWebView.saveState(outState);
        // Clearing also drops what super and saveState just wrote, so a restored Activity gets an
        // empty bundle.
        outState.clear();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        myWebView.restoreState(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.save_post) {
            // This constructor takes no button, unlike the list's download action.
            SaveHandler saveHandler = new SaveHandler(PostDetail.this, postDetailURL, title);
            saveHandler.beginOffliningProcess(mInterstitialAd);
        }

        if (id == R.id.share_post) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");

            String shareURL = postDetailURL;
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Naadan Chords - " + title);
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareURL);

            // The subject holds the post title; the text is the post URL itself.
            startActivity(Intent.createChooser(sendIntent, "Share via"));
        }

        // Every item, handled or not, is also passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_detail);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        // Each time the interstitial is closed, a new banner and interstitial are requested.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewAdAndInterstitial();
            }
        });
        requestNewAdAndInterstitial();

        Intent intent = getIntent();
        // The title extra must be present; the same HTML entities the list decodes are replaced
        // here.
        title = intent.getStringExtra("title").replace("&#8211;","-").replace("&#8217;", "'");
        setTitle(title);
        imageURL = intent.getStringExtra("image");

        myWebView = (WebView) findViewById(R.id.post_webview);
        networkRequestQueue = NetworkRequestQueue.getInstance(this);
        mImageLoader = networkRequestQueue.getImageLoader();

        postDetailURL = intent.getStringExtra("url");
        String base64EncodedPublicKey = getResources().getString(R.string.iap_encoded_pubkey_part1) + getResources().getString(R.string.iap_encoded_pubkey_part2);

        // The public key is assembled from two string resources
        mHelper = new IabHelper(PostDetail.this, base64EncodedPublicKey);

        // A failed query or a missing purchase renders as non-premium; an owned purchase sets
        // isPremium and hides the banner before rendering, so the flag reaches the URL.
        final IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                if (result.isFailure()) {
                    // Show not premium WebView
                    renderWebView(savedInstanceState);
                    return;
                }
                if (inventory.getPurchase(SKU_PREMIUM) == null) {
                    // Show not premium WebView
                    renderWebView(savedInstanceState);
                    return;
                }

                isPremium = true;
                AdView mAdView = (AdView) findViewById(R.id.adView);
                mAdView.setVisibility(View.GONE);

                renderWebView(savedInstanceState);
            }
        };

        // Setup runs asynchronously; the page is rendered from these callbacks, not right away in
        // onCreate.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    renderWebView(savedInstanceState);
                    System.out.println("Problem setting up In-app Billing: " + result);
                    return;
                }

                try {
                    // If another async billing call is in progress, this throws and only the stack
                    // trace is printed.
                    mHelper.queryInventoryAsync(mQueryFinishedListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                }
            }
        });

        // Logs the screen under the post title.
        Analytics analytics = new Analytics();
        analytics.logScreen(title);
    }

    private void renderWebView(final Bundle savedInstanceState) {
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Example: for a non-premium user this is site_url +
        // "app-helpers/mobile-view-light.php?page_url=" + the encoded post URL; a premium user
        // also gets "&premium_user=true".
        final String postURL = getResources().getString(R.string.site_url) + "app-helpers/mobile-view-light.php?page_url=" + Uri.encode(postDetailURL) + (isPremium ? "&premium_user=true" : "");
        // With a saved bundle the WebView restores instead of reloading; onSaveInstanceState
        // clears that bundle, so when restoreState finds no saved WebView state the page loads.
        if (savedInstanceState == null || myWebView.restoreState(savedInstanceState) == null) {
            myWebView.loadUrl(postURL);
        }

        progressBar.setVisibility(View.VISIBLE);

        // The helper page is loaded with JavaScript turned on.
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null && (url.startsWith("http://") || url.startsWith("market://"))) {
                    view.getContext().startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Shows the WebView only when no matching error has marked it hidden.
                if(!hideWebview)
                    myWebView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only failures whose URL contains this text switch to the error view; other
                // failed resources are ignored.
                if (failingUrl.contains("songsheets.example")) {
                    myWebView.setVisibility(View.GONE);
                    findViewById(R.id.netErrorContainer).setVisibility(View.VISIBLE);
                    hideWebview = true;
                }
            }

            // On API 23 and up, the request-based callback forwards to the older signature so both
            // paths share one handler.
            @TargetApi(23)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError rerr) {
                // Redirect to deprecated method, so you can use it in all SDK versions
                onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), request.getUrl().toString());
            }
        });

        findViewById(R.id.netErrorRetry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.netErrorContainer).setVisibility(View.GONE);
                // Reloads the same URL and clears hideWebview, so the next onPageFinished shows
                // the WebView again.
                myWebView.loadUrl(postURL);
                progressBar.setVisibility(View.VISIBLE);
                hideWebview = false;
            }
        });
    }

    /**
     * Builds a new ad manager on every call, loading the footer banner and the interstitial
     * together.
     */
    private void requestNewAdAndInterstitial() {
        AdView footerAdView = (AdView) findViewById(R.id.adView);
        NaadanChordsAdManager adManager = new NaadanChordsAdManager(footerAdView, mInterstitialAd);
        adManager.setFooterBannerAd();
        adManager.setInterstitialAd();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses and resumes the WebView along with the Activity.
        myWebView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        myWebView.onResume();
    }

    @Override
    public void onBackPressed() {
        // Back steps through pages opened inside the WebView before leaving the Activity.
        if (myWebView.canGoBack()) {
            myWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
