/*
 * Lists posts fetched over Volley, one page at a time. The constructor requests the given URL;
 * each later loadMore asks the site's posts endpoint for page + 1. Loaded pages go into the shown
 * list and into the posts list. A search replaces what is shown and stops paging until
 * onSearchClose puts posts back. Progress, success and failure go out through LoaderCallback.
 */
package com.zendania.naadanchords;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zendania.naadanchords.admob.NaadanChordsAdManager;
import com.zendania.naadanchords.db.DatabaseHandler;
import com.zendania.naadanchords.db.SaveHandler;
import com.zendania.naadanchords.model.Post;
import com.zendania.naadanchords.model.SavedPost;
import com.zendania.naadanchords.volley.NetworkRequestQueue;
import com.zendania.naadanchords.volley.PostRequest;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class PostAdapter extends ArrayAdapter<Post> {

    /**
     * Every page received so far, kept apart from the list the ArrayAdapter shows, which search
     * results can replace.
     */
    ArrayList<Post> posts;
    /**
     * Points to this adapter so the inner listener classes can reach it.
     */
    PostAdapter mInstance;
    /**
     * Count of pages received so far; a successful response adds one, even an empty one.
     */
    int page;
    LoaderCallback loaderCallback;
    PostRequest postRequest;
    RetryPolicy policy;
    NetworkRequestQueue networkRequestQueue;
    ImageLoader mImageLoader;
    /**
     * networkOp is true while a page request is pending and blocks loadMore; connectionError
     * decides whether completion reports a timeout or a normal finish.
     */
    boolean connectionError, networkOp;
    /**
     * Becomes false after an empty page or a search; while false, loadMore sends nothing and new
     * pages are not added to the shown list.
     */
    private boolean more;
    private InterstitialAd mInterstitialAd;
    /**
     * Milliseconds, as DefaultRetryPolicy takes them.
     */
    int socketTimeout = 10000;

    public PostAdapter(String url, Context context, ArrayList<Post> objects, LoaderCallback loaderCallback, InterstitialAd mInterstitialAd) {
        // The list passed here is the adapter's shown storage; posts is a separate list built up
        // from responses.
        super(context, 0, objects);

        this.mInterstitialAd = mInterstitialAd;
        posts = new ArrayList<Post>();
        mInstance = this;
        page = 0;
        this.loaderCallback = loaderCallback;
        networkOp = true;
        connectionError = false;
        // Runs before the request is queued, so the caller's progress view shows before any
        // response can arrive.
        startNetworkOperation();
        more = true;
        mImageLoader = NetworkRequestQueue.getInstance(getContext()).getImageLoader();
        networkRequestQueue = NetworkRequestQueue.getInstance(getContext());

        postRequest = new PostRequest(Request.Method.GET, url, new LoadSuccess(), new LoadFailure());
        // No retries on the initial load
        policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest.setRetryPolicy(policy);
        networkRequestQueue.addToRequestQueue(postRequest);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        final Post post = getItem(position);
        // Example: "Song &#8211; Film" becomes "Song - Film" and splits into "Song " and " Film".
        // The title gets "Song " and the subtitle "Film", since substring(1) drops the leading
        // space. A title with two or more hyphens gives three or more parts, so it gets no
        // subtitle.
        final String titleText = post.getTitle().replace("&#8211;", "-").replace("&#8217;", "'");
        final String[] titleStringSplit = titleText.split("-");
        int c = 0;

        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_post, parent, false);
        }
        // Lookup view for data population
        TextView title = (TextView) convertView.findViewById(R.id.title);
        TextView subtitle = (TextView) convertView.findViewById(R.id.subtitle);
        // Populate the data into the template view using the data object
        title.setText(titleStringSplit[0]);
        // Recycled rows keep their old text and visibility, so both are reset before this post's
        // values are applied.
        subtitle.setText("");

        if (titleStringSplit.length == 2)
            subtitle.setText(titleStringSplit[1].substring(1));

        final Button downloadButton = (Button) convertView.findViewById(R.id.download_button);
        downloadButton.setVisibility(View.VISIBLE);

        // Each call reads every saved post and compares URLs; a match hides the download button
        // for a post already saved.
        DatabaseHandler db = new DatabaseHandler(getContext());
        Boolean isPresent = false;
        List<SavedPost> c1 = db.getAllPosts();
        for (int i = 0; i < c1.size(); i++) {
            SavedPost savedPost = c1.get(i);
            if (savedPost.getUrl().equals(post.getPostUrl())) {
                isPresent = true;
            }
        }

        if (isPresent) {
            downloadButton.setVisibility(View.GONE);
        }

        // Each getView replaces the listener on the shared interstitial; once the ad is closed, a
        // new manager sets the interstitial up again.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                NaadanChordsAdManager adManager = new NaadanChordsAdManager(null, mInterstitialAd);
                adManager.setInterstitialAd();
            }
        });

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button goes to SaveHandler along with the URL and the cleaned title.
                SaveHandler saveHandler = new SaveHandler(getContext(), post.getPostUrl(), titleText, downloadButton);
                saveHandler.beginOffliningProcess(mInterstitialAd);
            }
        });

        // Return the completed view to render on screen
        return convertView;
    }

    public void onSearchClose() {
        // Restores every page received, including any that came in during the search, and turns
        // paging back on.
        mInstance.clear();
        mInstance.addAll(posts);
        more = true;
        mInstance.notifyDataSetChanged();
    }

    public void search(String query) {
        try {
            // If encoding throws, the raw query is sent.
            query = URLEncoder.encode(query, "UTF-8");
        } catch (Exception e) {
        }
        // Asks for up to 10 matches. It does not set networkOp or call startNetworkOperation, but
        // a failure still goes through LoadFailure and so reports a timeout.
        networkRequestQueue.addToRequestQueue(new PostRequest(Request.Method.GET, getContext().getResources().getString(R.string.site_url) + "wp-json/posts?fields=ID,title,link&filter[posts_per_page]=10&filter[s]=" + query, new LoadSuccessSearch(), new LoadFailure()));
    }

    public void loadMore() {
        // Does nothing after the last page, during a search, or while a page request is pending.
        if (more) {
            if (!networkOp) {
                networkOp = true;
                connectionError = false;
                startNetworkOperation();
                // page counts the pages loaded, so a failed page is asked for again.
                networkRequestQueue.addToRequestQueue(new PostRequest(Request.Method.GET, getContext().getResources().getString(R.string.site_url) + "wp-json/posts?fields=ID,title,link&filter[posts_per_page]=10&page=" + (page + 1), new LoadSuccess(), new LoadFailure()));
            }
        }
    }

    private void startNetworkOperation() {
        if (loaderCallback != null) {
            loaderCallback.onNetworkLoad();
        }
    }

    /**
     * Picks onNetworkTimeout after a failure and onNetworkLoadComplete otherwise; with no callback
     * it does nothing.
     */
    private void networkOperationCompleted() {
        if (loaderCallback != null) {
            if (connectionError) {
                loaderCallback.onNetworkTimeout();
            } else {
                loaderCallback.onNetworkLoadComplete();
            }
        }
    }

    public interface LoaderCallback {
        void onNetworkLoad();
        void onNetworkLoadComplete();
        void onNetworkTimeout();
    }

    /**
     * Used by the first load, by loadMore and by search; it clears networkOp so a later loadMore
     * can send again.
     */
    class LoadFailure implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            error.printStackTrace();
            connectionError = true;
            networkOp = false;
            networkOperationCompleted();
        }
    }

    class LoadSuccess implements Response.Listener<ArrayList<Post>> {

        @Override
        public void onResponse(ArrayList<Post> response) {

            if (response.size() == 0) {
                // Example: with two pages received (page = 2), an empty third page sets more to
                // false and page to 3, and loadMore sends no further requests.
                more = false;
            }

            // Appended to both lists so onSearchClose can restore every page loaded; a page that
            // arrives under search results goes to posts alone.
            if (more) {
                mInstance.addAll(response);
            }
            posts.addAll(response);
            page++;
            mInstance.notifyDataSetChanged();
            networkOp = false;
            networkOperationCompleted();
        }
    }

    /**
     * Shows only the search results; posts and page stay untouched, so onSearchClose can restore
     * the browsing list.
     */
    class LoadSuccessSearch implements Response.Listener<ArrayList<Post>> {

        @Override
        public void onResponse(ArrayList<Post> response) {
            mInstance.clear();
            mInstance.addAll(response);
            mInstance.notifyDataSetChanged();
            networkOp = false;
            more = false;
        }
    }
}
