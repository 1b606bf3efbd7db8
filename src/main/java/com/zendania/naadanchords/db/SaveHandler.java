/*
 * Saves a song page for offline reading and deletes saved ones. beginOffliningProcess asks the
 * in-app billing helper whether the premium product is owned and keeps the answer in isPremium. It
 * then shows or preloads an interstitial for non-premium users and continues to
 * postBeginOffliningProcess. That step enforces the free limit and, for a new URL, fetches an HTML
 * rendering of the page through the shared Volley queue. It writes the page into the private
 * imageDir directory and records a row in DatabaseHandler. deletePost removes both the row and the
 * file.
 */
package com.zendania.naadanchords.db;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.zendania.naadanchords.GetPremium;
import com.zendania.naadanchords.MainActivity;
import com.zendania.naadanchords.R;
import com.zendania.naadanchords.admob.NaadanChordsAdManager;
import com.zendania.naadanchords.model.SavedPost;
import com.zendania.naadanchords.volley.NetworkRequestQueue;
import com.zendania.naadanchords.util.InAppBilling.IabHelper;
import com.zendania.naadanchords.util.InAppBilling.IabResult;
import com.zendania.naadanchords.util.InAppBilling.Inventory;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;

public class SaveHandler {
    //private variables
    private Context context;
    private String postDetailURL;
    private String title;
    private IabHelper mHelper;
    /**
     * Boxed and unset until the inventory query answers. The methods that read it unbox it, so
     * they must run after that callback.
     */
    private Boolean isPremium;
    /**
     * Optional; when set, it is hidden once a save has started or the page is found already saved.
     */
    Button downloadButton;

    // SKUs for our products:
    static final String SKU_PREMIUM = "nc_premium";

    public SaveHandler(Context c, String detailURL, String pageTitle)
    {
        context = c;
        postDetailURL = detailURL;
        title = pageTitle;
    }

    public SaveHandler(Context c, String detailURL, String pageTitle, Button dlButton)
    {
        context = c;
        postDetailURL = detailURL;
        title = pageTitle;
        downloadButton = dlButton;
    }


    public void beginOffliningProcess(final InterstitialAd mInterstitialAd)
    {
        // The billing public key is stored as two string resources and joined here before it goes
        // to IabHelper.
        String r1 = context.getResources().getString(R.string.iap_encoded_pubkey_part1),
                r2 = context.getResources().getString(R.string.iap_encoded_pubkey_part2),
                base64EncodedPublicKey = r1 + r2;

        // Try to check whether user is a paid premium user.
        mHelper = new IabHelper(context, base64EncodedPublicKey);

        // Runs only after setup succeeds. A failed query counts as non-premium; otherwise premium
        // means a purchase exists for SKU_PREMIUM. Either way the save continues.
        IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                // Is it a failure?
                if (result.isFailure()) {
                    isPremium = false;
                    showInterstitialAndBeginOfflining(mInterstitialAd);
                    return;
                }

                // Do we have the premium upgrade?
                isPremium = (inventory.getPurchase(SKU_PREMIUM) != null);

                // Now show interstitial ad and then begin offlining process
                showInterstitialAndBeginOfflining(mInterstitialAd);
            }
        };

        // Setup is asynchronous, and the inventory query can start only from this callback. If
        // setup fails, it prints the result and returns, so no ad is shown and nothing is saved.
        mHelper.startSetup(new
                IabHelper.OnIabSetupFinishedListener() {
                    public void onIabSetupFinished(IabResult result)
                    {
                        if (!result.isSuccess()) {
                            // Oh noes, there was a problem.
                            System.out.println("Problem setting up In-app Billing: " + result);
                            return;
                        }

                        // IAB is fully set up. Now, let's get an inventory of stuff we own.
                        try {
                            mHelper.queryInventoryAsync(mQueryFinishedListener);
                        } catch (IabHelper.IabAsyncInProgressException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Writes the text as UTF-8 into a file of the given name in the app's private imageDir
     * directory, replacing any file with that name.
     */
    private void saveToInternalStorage(String htmlContent, String fileName) throws IOException {
        ContextWrapper cw = new ContextWrapper(context.getApplicationContext());

        // path to /data/data/yourapp/app_data/imageDir
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);

        // Create file
        File mypath = new File(directory, fileName);

        Writer output = new BufferedWriter(new OutputStreamWriter(
                new FileOutputStream(mypath), "UTF-8"
        ));
        try {
            String HTMLAsUTF8String = new String(htmlContent.getBytes(),"UTF-8");
            output.write(HTMLAsUTF8String);

        } finally {
            // Closing in finally flushes the buffered writer and releases the file even when write
            // throws.
            output.close();
        }
    }

    private void downloadPostHTML(final String fileDirectory, final DatabaseHandler handler){

        // The app's one request queue.
        NetworkRequestQueue queue = NetworkRequestQueue.getInstance(context);
        // A premium user's request ends in offline-view-light.php?page_url=<encoded
        // URL>&premium_user=true; others get the same URL without the last parameter. Uri.encode
        // escapes the page URL so its own ? and & stay inside page_url.
        String urlToHit = context.getString(R.string.site_url) + "app-helpers/offline-view-light.php?page_url=" + Uri.encode(postDetailURL) + ((isPremium) ? "&premium_user=true" : "" );
        //If user is premium, use different url to fetch html
        StringRequest stringRequest = new StringRequest(Request.Method.GET, urlToHit,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Same naming rule deletePost uses to find the file: a URL hashCode of
                            // 12345 gives 12345.html.
                            String fileName = Integer.toString(postDetailURL.hashCode()) + ".html";
                            saveToInternalStorage(response, fileName);

                            // The row is added only after the file is written, so a failed write
                            // leaves no row.
                            handler.addPost(new SavedPost(title, fileDirectory, postDetailURL));
                            Toast.makeText(context, "Saved " + title, Toast.LENGTH_LONG).show();
                        }
                        catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(context, "Oops.. There was an error saving. Please try again!", Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(context, "Oops.. There was an error saving. Please try again!", Toast.LENGTH_LONG).show();
                    }
                }
        );
        // Add the request to the RequestQueue.
        queue.addToRequestQueue(stringRequest);
    }

    /**
     * Non-premium users see the interstitial if one is already loaded; otherwise a load is started
     * for a later save. Premium users see no ad. The save begins straight after, without waiting
     * for the ad to close.
     */
    public void showInterstitialAndBeginOfflining(InterstitialAd interstitial) {
        // Prepare the Interstitial Ad Listener
        if (interstitial.isLoaded() && !isPremium) {
            // Show Interstitial Ad
            interstitial.show();
        } else if(!isPremium) {
            // A null banner is passed because only the interstitial loader is used.
            NaadanChordsAdManager adManager = new NaadanChordsAdManager(null, interstitial);
            adManager.setInterstitialAd();
        }
        postBeginOffliningProcess();
    }

    public void postBeginOffliningProcess()
    {
        final DatabaseHandler db = new DatabaseHandler(context);
        Boolean postIsNotSaved = true;
        Integer savedPostCount = 0;
        List<SavedPost> allPosts = db.getAllPosts();
        // savedPostCount ends equal to allPosts.size(), and the same pass checks whether this URL
        // is already saved.
        for (int i=0; i<allPosts.size(); i++) {
            SavedPost post = allPosts.get(i);
            savedPostCount += 1;
            if (post.getUrl().equals(postDetailURL)) {
                postIsNotSaved = false;
            }

        }

        // The limit is checked before the duplicate test. With 4 rows saved, a non-premium user is
        // sent to GetPremium even when re-saving one of those 4 pages.
        if (savedPostCount >= 4 && !isPremium) {
            // Non-premium users may store at most 4 pages on the device.
            Intent premiumDialogIntent = new Intent(context, GetPremium.class);
            premiumDialogIntent.putExtra("title", context.getResources().getString(R.string.premium_page_limit_reached));
            premiumDialogIntent.putExtra("source", "PostDetail");
            context.startActivity(premiumDialogIntent);
        }else {
            if (postIsNotSaved) {
                Toast.makeText(context, "Saving...", Toast.LENGTH_SHORT).show();

                ContextWrapper cw = new ContextWrapper(context.getApplicationContext());
                // path to /data/data/yourapp/app_data/imageDir
                File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);

                // db is closed below before the response arrives; addPost then reopens it through
                // getWritableDatabase.
                downloadPostHTML(directory.getAbsolutePath(), db);
            } else {
                Toast.makeText(context, "You've already saved this song", Toast.LENGTH_LONG).show();
            }
            if (downloadButton != null)
                downloadButton.setVisibility(View.GONE);
        }
        db.close();
    }

    /**
     * Removes the rows for this URL, then the HTML file named by the same hash rule. It then
     * brings an existing MainActivity to the front instead of stacking a new one.
     */
    public void deletePost(){
        DatabaseHandler db = new DatabaseHandler(context);
        db.deletePostByURL(this.postDetailURL);
        Toast.makeText(context, "Deleted Song from your device", Toast.LENGTH_LONG).show();
        db.close();
        // Delete the saved html file
        ContextWrapper cw = new ContextWrapper(context.getApplicationContext());

        // path to /data/data/yourapp/app_data/imageDir
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);


        // Same file name as used when saving
        File mypath = new File(directory, Integer.toString(postDetailURL.hashCode()) + ".html");
        mypath.delete();

        Intent mIntent = new Intent(context, MainActivity.class);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(mIntent);
    }
}
