/*
 * Shows one section's online posts with pull-to-refresh, search, paging on scroll and a retry
 * view. A static map shared by all instances holds one PostListAdapter per section number, so a
 * recreated view reuses the posts already loaded. The fragment also keeps its own adapter
 * reference, which the load listener clears on failure. setupListView connects the list to that
 * adapter or creates one, and creating one starts the fetch at once. onScroll, search and
 * clearSearch look the adapter up in the map by the section number from the arguments.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ads.AdBanner;

import com.zendania.naadanchords.PostDetailActivity;
import com.zendania.naadanchords.model.Post;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SectionListFragment extends Fragment implements AbsListView.OnScrollListener {

    /**
     * Keyed by section number, or by null when the fragment has no arguments. It outlives any
     * single fragment and is replaced as a whole by the retry button.
     */
    private static Map adapterCache = new HashMap();
    private PostListAdapter adapter;
    private AdBanner adBanner;
    /**
     * Holds the last adapter looked up by search or clearSearch.
     */
    private PostListAdapter searchAdapter;
    /**
     * Remembered so a refresh can run the same search on the new adapter.
     */
    private String searchQuery;
    private LinearLayout emptyView;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefresh;

    /**
     * The section number keys the adapter cache and decides whether the list pages; the URL
     * becomes the adapter's base URL.
     */
    public static SectionListFragment newInstance(int sectionNumber, String sectionUrl) {
        SectionListFragment sectionListFragment = new SectionListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("section_number", sectionNumber);
        bundle.putString("section_url", sectionUrl);
        sectionListFragment.setArguments(bundle);
        return sectionListFragment;
    }

    /**
     * The listener toggles this fragment's views.
     */
    public PostListAdapter.LoadListener createLoadListener() {
        return new PostListAdapter.LoadListener() {
            @Override
            public void onLoadStarted() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadFailed() {
                // With the reference dropped, refresh skips clearing the failed adapter; the
                // cached copy stays until retry replaces the map.
                adapter = null;
                progressBar.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadFinished() {
                progressBar.setVisibility(View.GONE);
            }
        };
    }

    /**
     * False when there is no active network or it is neither connected nor connecting.
     */
    public boolean isNetworkAvailable(Activity activity) {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    public void setupListView(View view) {
        // getInt gives 0 when the key is missing; a missing bundle gives null, which is still a
        // valid key for the map.
        Integer sectionNumber = getArguments() != null ? getArguments().getInt("section_number") : null;
        if (isNetworkAvailable(requireActivity())) {
            // The fragment's own adapter comes first; otherwise a cached adapter for this section
            // is used.
            if (this.adapter == null) {
                this.adapter = (PostListAdapter) adapterCache.get(sectionNumber);
                // A cached adapter from an earlier view reports to this fragment's views.
                if (this.adapter != null) {
                    this.adapter.listener = createLoadListener();
                }
            }
            if (this.adapter == null) {
                // Creating the adapter queues its first request and calls onLoadStarted, which
                // shows the progress bar.
                PostListAdapter postListAdapter = new PostListAdapter(getArguments().getString("section_url"), getContext(), new ArrayList(), createLoadListener(), this.adBanner);
                this.adapter = postListAdapter;
                adapterCache.put(sectionNumber, postListAdapter);
            }
            final ListView listView = view.findViewById(ViewIds.listView);
            listView.setAdapter(adapter);
            listView.setOnScrollListener(this);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView adapterView, View view, int position, long id) {
                    Post post = (Post) adapterView.getItemAtPosition(position);
                    Intent intent = new Intent(adapterView.getContext(), PostDetailActivity.class);
                    // Passes the row position and the post's fields to the detail screen.
                    intent.putExtra("position", position);
                    intent.putExtra("title", post.getTitle());
                    intent.putExtra("postId", post.getPostId());
                    intent.putExtra("createdAt", post.getCreatedAt());
                    intent.putExtra("updatedAt", post.getUpdatedAt());
                    intent.putExtra("rating", post.getRating());
                    intent.putExtra("authorName", post.getAuthorName());
                    adapterView.getContext().startActivity(intent);
                }
            });
            // Each refresh builds a new adapter that fetches the first page again and replaces the
            // cached one.
            this.swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // the adapter is dropped when a load fails
                    if (adapter != null) {
                        adapter.clear();
                    }
                    String sectionUrl = getArguments().getString("section_url");
                    adapter = new PostListAdapter(sectionUrl, getContext(), new ArrayList(), createLoadListener(), adBanner);
                    // The swipe spinner stops at once, and the progress bar follows the new load
                    // instead.
                    swipeRefresh.setRefreshing(false);
                    adapterCache.put(sectionNumber, adapter);
                    // A non-blank search is sent again to the new adapter so the refreshed list
                    // still shows results.
                    if (searchQuery != null && !searchQuery.trim().isEmpty()) {
                        adapter.search(searchQuery);
                    }
                    listView.setAdapter(adapter);
                }
            });
            return;
        }
        // Without a network nothing is fetched, and the empty view is shown.
        progressBar.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Uses the cached adapter rather than the fragment's field, so it still reaches the adapter
     * after a failure dropped that field. With none cached, only the query is cleared.
     */
    public void clearSearch() {
        this.searchQuery = null;
        this.searchAdapter = (PostListAdapter) adapterCache.get(getArguments() != null ? getArguments().getInt("section_number") : null);
        if (this.searchAdapter != null) {
            this.searchAdapter.restoreAll();
        }
    }

    /**
     * With no cached adapter, the query is only stored for a later refresh.
     */
    public void search(String query) {
        this.searchQuery = query;
        this.searchAdapter = (PostListAdapter) adapterCache.get(getArguments() != null ? getArguments().getInt("section_number") : null);
        if (this.searchAdapter != null) {
            this.searchAdapter.search(query);
        }
    }

    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        Integer sectionNumber = getArguments() != null ? getArguments().getInt("section_number") : null;
        if (sectionNumber != null && adapterCache.get(sectionNumber) != null) {
            // Only sections 1, 4, 5 and 6 page; other sections show only their first fetch.
            if (sectionNumber == 1 || sectionNumber == 4 || sectionNumber == 5 || sectionNumber == 6) {
                // Fires when the list has scrolled off its top and its last row is on screen:
                // first 12, visible 8 and total 20 give 20 >= 20. A list that fits on one screen
                // never asks for more.
                if (firstVisibleItem != 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    PostListAdapter postListAdapter = (PostListAdapter) adapterCache.get(sectionNumber);
                    if (postListAdapter != null) {
                        postListAdapter.loadNextPage();
                    }
                }
            }
        }
    }

    /**
     * Required by the scroll listener interface.
     */
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // One ad banner per fragment instance, passed to every adapter this fragment creates.
        this.adBanner = new AdBanner(getContext());
        this.adBanner.initialize();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle bundle) {

        final View rootView = inflater.inflate(LayoutIds.sectionLayout, container, false);

        this.progressBar = rootView.findViewById(ViewIds.progressBar);
        this.emptyView = rootView.findViewById(ViewIds.emptyLayout);
        Button retryButton = rootView.findViewById(ViewIds.retryButton);
        // Hidden before setupListView so a new adapter's onLoadStarted can show it.
        this.progressBar.setVisibility(View.GONE);
        // Must be assigned before setupListView, which sets its refresh listener.
        this.swipeRefresh = rootView.findViewById(ViewIds.swipeRefreshId);
        setupListView(rootView);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SectionListFragment.this.emptyView.setVisibility(View.GONE);
                // Discards the cached adapters of every section, not only this one, so
                // setupListView fetches again.
                SectionListFragment.adapterCache = new HashMap();
                SectionListFragment.this.adapter = null;
                SectionListFragment.this.setupListView(rootView);
            }
        });
        return rootView;
    }
}
