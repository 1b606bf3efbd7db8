/*
 * Shows a paged list of posts fetched with Volley and lets the user search within it. The
 * constructor queues the first request. Each response or error handler then updates the shared
 * state: the loading, failed and hasMore flags, the page counter and the allPosts copy. The
 * handlers report the result through LoadListener. loadNextPage asks for the following page,
 * search swaps the shown rows for server results and stops paging, and restoreAll puts back every
 * page received so far.
 */
package app.ui;

import app.ads.AdBanner;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.zendania.naadanchords.volley.PostRequest;
import app.storage.SavedPostsDatabase;
import app.storage.SongManager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zendania.naadanchords.model.Post;
import com.zendania.naadanchords.model.SavedPost;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.android.material.chip.Chip;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PostListAdapter extends ArrayAdapter {

    /**
     * Page requests append their page number to this URL, while search builds its URL from a
     * string resource instead.
     */
    private final String baseUrl;
    private final AdBanner adBanner;
    /**
     * Set by ErrorListener and cleared only when loadNextPage starts a new request; it decides
     * whether notifyLoadFinished reports failure or success.
     */
    private boolean failed;
    /**
     * Becomes false once an empty page arrives or search results are shown; loadNextPage does
     * nothing while it is false.
     */
    private boolean hasMore;
    /**
     * True from the moment a page request is queued until a handler runs, so repeated scroll
     * callbacks queue only one request.
     */
    private boolean loading;
    /**
     * Package-private so a fragment can point a reused adapter at its own views; it may be null,
     * which both notify methods allow.
     */
    LoadListener listener;
    private final PostListAdapter selfAdapter;
    /**
     * Every page received, in order, whether or not it is shown, so restoreAll can rebuild the
     * list after a search.
     */
    private final ArrayList allPosts;
    private final RequestQueue requestQueue;
    /**
     * Counts page responses, including empty ones. The constructor's request carries no page
     * number, so after it succeeds page is 1 and loadNextPage asks for page 2.
     */
    private int page;

    class AppendListener implements Response.Listener {
        @Override
        public void onResponse(Object obj) {
            appendPosts((ArrayList) obj);
        }

        /**
         * An empty page stops paging; loading is cleared before listeners are notified so a scroll
         * can ask for the next page. A page that arrives under search results goes to allPosts
         * alone.
         */
        public void appendPosts(ArrayList arrayList) {
            if (arrayList.size() == 0) {
                PostListAdapter.this.hasMore = false;
            }
            if (PostListAdapter.this.hasMore) {
                PostListAdapter.this.selfAdapter.addAll(arrayList);
            }
            PostListAdapter.this.allPosts.addAll(arrayList);
            // Counted even for an empty page, but paging has already stopped by then, so the
            // higher number is never requested.
            PostListAdapter.this.page++;
            PostListAdapter.this.selfAdapter.notifyDataSetChanged();
            PostListAdapter.this.loading = false;
            PostListAdapter.this.notifyLoadFinished();
        }
    }

    /**
     * Leaves page and the shown rows untouched; failed stays set, so the listener hears
     * onLoadFailed.
     */
    class ErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            volleyError.printStackTrace();
            PostListAdapter.this.failed = true;
            PostListAdapter.this.loading = false;
            PostListAdapter.this.notifyLoadFinished();
        }
    }

    /**
     * onLoadStarted runs when a page request is queued; notifyLoadFinished calls onLoadFailed or
     * onLoadFinished after a page arrives or any request fails.
     */
    public interface LoadListener {
        void onLoadFailed();

        void onLoadFinished();

        void onLoadStarted();
    }

    /**
     * Replaces the shown rows with search results but leaves allPosts alone, so restoreAll can
     * undo it. It does not call the listener.
     */
    class ReplaceListener implements Response.Listener {
        @Override
        public void onResponse(Object obj) {
            replacePosts((ArrayList) obj);
        }

        public void replacePosts(ArrayList arrayList) {
            PostListAdapter.this.selfAdapter.clear();
            PostListAdapter.this.selfAdapter.addAll(arrayList);
            PostListAdapter.this.selfAdapter.notifyDataSetChanged();
            PostListAdapter.this.loading = false;
            PostListAdapter.this.hasMore = false;
        }
    }


    /**
     * posts becomes ArrayAdapter's backing list, so callers pass an empty list for the handlers to
     * fill.
     */
    public PostListAdapter(String baseUrl, Context context, ArrayList posts, LoadListener loadListener, AdBanner adBanner) {
        super(context, 0, posts);
        this.adBanner = adBanner;
        this.allPosts = new ArrayList();
        this.selfAdapter = this;
        this.page = 0;
        this.listener = loadListener;
        this.baseUrl = baseUrl;
        // Set before the request is queued so a scroll during the first fetch cannot start a
        // second one.
        this.loading = true;
        this.failed = false;
        notifyLoadStarted();
        this.hasMore = true;
        this.requestQueue = Volley.newRequestQueue(getContext());
        // The first request uses the bare URL and a retry policy of a 10000 ms timeout, one retry
        // and a backoff multiplier of 1.0. Later page requests keep Volley's default policy.
        this.requestQueue.add(new PostRequest(Request.Method.GET, this.baseUrl, new AppendListener(), new ErrorListener()).setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f)));
    }

    /**
     * With no listener nothing happens.
     */
    private void notifyLoadFinished() {
        LoadListener loadListener = this.listener;
        if (loadListener != null) {
            if (this.failed) {
                loadListener.onLoadFailed();
            } else {
                loadListener.onLoadFinished();
            }
        }
    }

    private void notifyLoadStarted() {
        LoadListener loadListener = this.listener;
        if (loadListener != null) {
            loadListener.onLoadStarted();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String dateLine;
        View itemView;
        Post post = (Post) getItem(position);
        // Replaces the HTML numeric entities for an en dash and a right single quote with "-" and
        // an apostrophe; other entities are left as they are.
        String title = post.getTitle().replace("&#8211;", "-").replace("&#8217;", "'");
        // createdAt is passed to Date as milliseconds since the epoch and shown as a US month
        // abbreviation, day and four-digit year.
        String date = new SimpleDateFormat("MMM d, yyyy", Locale.US).format(new Date(post.getCreatedAt()));
        // Reuses a recycled row when the list offers one, so every field below is set on each call
        // to replace what the old row showed.
        if (convertView == null) {
            itemView = LayoutInflater.from(getContext()).inflate(LayoutIds.postItemLayout, parent, false);
        } else {
            itemView = convertView;
        }
        TextView titleText = itemView.findViewById(ViewIds.titleTextId);
        TextView dateText = itemView.findViewById(ViewIds.dateText);
        TextView authorText = itemView.findViewById(ViewIds.authorText);
        RatingBar ratingBar = itemView.findViewById(ViewIds.ratingBar);
        TextView ratingCountText = itemView.findViewById(ViewIds.ratingCountText);
        Chip chip = itemView.findViewById(ViewIds.chipId);
        // A post updated after it was created shows the edited chip, and its date gets a " | "
        // separator.
        if (post.getUpdatedAt() > post.getCreatedAt()) {
            chip.setVisibility(View.VISIBLE);
            dateLine = date + " | ";
        } else {
            chip.setVisibility(View.GONE);
            dateLine = date;
        }
        titleText.setText(title);
        dateText.setText(dateLine);
        authorText.setText(String.format(" | %s", post.getAuthorName()));
        ratingBar.setRating(post.getRating());
        // A count of zero or less shows an empty string; 12 ratings show "(12)".
        ratingCountText.setText(post.getRatingCount() > 0 ? String.format("(%s)", post.getRatingCount()) : "");
        final Button button = itemView.findViewById(ViewIds.savePostButton);
        // Made visible first because a recycled row may have hidden it for a saved post.
        button.setVisibility(View.VISIBLE);
        // Opens the saved-posts database on every bind and compares this post's id with each saved
        // id; the scan runs to the end even after a match.
        SavedPostsDatabase savedPostsDatabase = new SavedPostsDatabase(getContext());
        List savedPosts = savedPostsDatabase.getAllPosts();
        boolean isSaved = false;
        int index = 0;
        while (index < savedPosts.size()) {
            isSaved = !((SavedPost) savedPosts.get(index)).getPostId().equals(post.getPostId()) ? isSaved : true;
            index++;
        }
        savedPostsDatabase.close();
        if (isSaved) {
            button.setVisibility(View.GONE);
        }
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The click hands the post, its button and the ad banner to SongManager.
                new SongManager(PostListAdapter.this.getContext(), post, button).onLoginChecked(PostListAdapter.this.adBanner);
            }
        });
        return itemView;
    }

    public void loadNextPage() {
        if (this.hasMore && !this.loading) {
            this.loading = true;
            this.failed = false;
            notifyLoadStarted();
            // page counts the pages loaded, so a failed page is requested again.
            int nextPage = this.page + 1;
            // Adds the page number as the first or as an extra query parameter; a base URL ending
            // in "/posts?cat=3" with page 1 gives "/posts?cat=3&page=2".
            this.requestQueue.add(new PostRequest(Request.Method.GET, this.baseUrl + (this.baseUrl.contains("?") ? "&page=" : "?page=") + nextPage, new AppendListener(), new ErrorListener()));
        }
    }

    /**
     * Shows every page received so far, including any that arrived during a search, and allows
     * paging again; the listener is not called.
     */
    public void restoreAll() {
        this.selfAdapter.clear();
        this.selfAdapter.addAll(this.allPosts);
        this.hasMore = true;
        this.selfAdapter.notifyDataSetChanged();
    }

    /**
     * The request neither sets loading nor calls onLoadStarted; its results come back through
     * ReplaceListener.
     */
    public void search(String query) {
        try {
            // Encodes the query for a query string, so "my song" becomes "my+song"; if encoding
            // throws, the raw query is sent.
            query = URLEncoder.encode(query, "UTF-8");
        } catch (Exception e) {
        }
        // Built from the base URL string resource plus "/posts?s=", not from this adapter's
        // section URL.
        this.requestQueue.add(new PostRequest(Request.Method.GET, getContext().getResources().getString(StringIds.baseUrlString) + "/posts?s=" + query, new ReplaceListener(), new ErrorListener()));
    }
}
