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
     * Static, so adapters outlive the fragment and are shared by every instance, keyed by section
     * number, which may be null without arguments.
     */
    private static Map adapterCache = new HashMap();
    private PostListAdapter adapter;
    private AdBanner database;
    private PostListAdapter searchAdapter;
    private String searchQuery;
    private LinearLayout emptyView;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefresh;

    public static SectionListFragment newInstance(int i, String str) {
        SectionListFragment sectionListFragment = new SectionListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("section_number", i);
        bundle.putString("section_url", str);
        sectionListFragment.setArguments(bundle);
        return sectionListFragment;
    }

    /**
     * The listener toggles this fragment's views; visibility 0 is VISIBLE and 8 is GONE.
     */
    public PostListAdapter.LoadListener createLoadListener() {
        return new PostListAdapter.LoadListener() {
            @Override
            public void onLoadStarted() {
                progressBar.setVisibility(0);
            }

            @Override
            public void onLoadFailed() {
                // Dropping the adapter makes the next setup or refresh build a new one instead of
                // reusing the failed one.
                adapter = null;
                progressBar.setVisibility(8);
                emptyView.setVisibility(0);
            }

            @Override
            public void onLoadFinished() {
                progressBar.setVisibility(8);
            }
        };
    }

    public boolean isNetworkAvailable(Activity activity) {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Without a connection no adapter is built and only the empty view shows, so retry is the only
     * way back.
     */
    public void setupListView(View view) {
        Integer intValue = getArguments() != null ? Integer.valueOf(getArguments().getInt("section_number")) : null;
        if (isNetworkAvailable(requireActivity())) {
            // Reuse order: the adapter already on this fragment, then the cached one for the
            // section, then a new one that starts loading at once.
            if (this.adapter == null) {
                this.adapter = (PostListAdapter) adapterCache.get(intValue);
                // A cached adapter from an earlier view reports to this fragment's views.
                if (this.adapter != null) {
                    this.adapter.listener = createLoadListener();
                }
            }
            if (this.adapter == null) {
                PostListAdapter postListAdapter = new PostListAdapter(getArguments().getString("section_url"), getContext(), new ArrayList(), createLoadListener(), this.database);
                this.adapter = postListAdapter;
                adapterCache.put(intValue, postListAdapter);
            }
            // The scroll, click and refresh listeners are set on every call, so retry replaces
            // them rather than stacking them.
            final ListView listView = (ListView) view.findViewById(ViewIds.listView);
            listView.setAdapter(adapter);
            listView.setOnScrollListener(this);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView adapterView, View view, int i, long j) {
                    Post post = (Post) adapterView.getItemAtPosition(i);
                    Intent intent = new Intent(adapterView.getContext(), PostDetailActivity.class);
                    intent.putExtra("position", i);
                    intent.putExtra("title", post.getTitle());
                    intent.putExtra("postId", post.getPostId());
                    intent.putExtra("createdAt", post.getCreatedAt());
                    intent.putExtra("updatedAt", post.getUpdatedAt());
                    intent.putExtra("rating", post.getRating());
                    intent.putExtra("authorName", post.getAuthorName());
                    adapterView.getContext().startActivity(intent);
                }
            });
            // A refresh always fetches again from page 1 and replaces the cached adapter for this
            // section.
            this.swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // the adapter is dropped when a load fails
                    if (adapter != null) {
                        adapter.clear();
                    }
                    String string = getArguments().getString("section_url");
                    SectionListFragment sectionPostFragment = SectionListFragment.this;
                    sectionPostFragment.adapter = new PostListAdapter(string, getContext(), new ArrayList(), createLoadListener(), sectionPostFragment.database);
                    swipeRefresh.setRefreshing(false);
                    Integer i = getArguments() != null ? Integer.valueOf(getArguments().getInt("section_number")) : null;
                    adapterCache.put(i, adapter);
                    // Keeps an active search after a refresh so the list does not fall back to
                    // unfiltered posts.
                    if (searchQuery != null && !searchQuery.trim().isEmpty()) {
                        adapter.search(searchQuery);
                    }
                    listView.setAdapter(adapter);
                }
            });
            return;
        }
        progressBar.setVisibility(8);
        emptyView.setVisibility(0);
    }

    /**
     * Works on the cached adapter, which is the one the list shows after setup or refresh.
     */
    public void clearSearch() {
        this.searchQuery = null;
        this.searchAdapter = (PostListAdapter) adapterCache.get(getArguments() != null ? Integer.valueOf(getArguments().getInt("section_number")) : null);
        PostListAdapter postListAdapter = this.searchAdapter;
        if (postListAdapter != null) {
            postListAdapter.restoreAll();
        }
    }

    public void search(String str) {
        this.searchQuery = str;
        this.searchAdapter = (PostListAdapter) adapterCache.get(getArguments() != null ? Integer.valueOf(getArguments().getInt("section_number")) : null);
        PostListAdapter postListAdapter = this.searchAdapter;
        if (postListAdapter != null) {
            postListAdapter.search(str);
        }
    }

    /**
     * Only sections 1, 4, 5 and 6 page further. The list must be scrolled off the top (first
     * visible not 0) and its last row visible; for example, first 10 plus 8 visible is 18, at
     * least a total of 18.
     */
    public void onScroll(AbsListView absListView, int i, int i2, int i3) {
        Integer valueOf = getArguments() != null ? Integer.valueOf(getArguments().getInt("section_number")) : null;
        if (valueOf != null && adapterCache.get(valueOf) != null) {
            if (valueOf.intValue() == 1 || valueOf.intValue() == 4 || valueOf.intValue() == 5 || valueOf.intValue() == 6) {
                if (i != 0 && i + i2 >= i3) {
                    PostListAdapter postListAdapter = (PostListAdapter) adapterCache.get(valueOf);
                    if (postListAdapter != null) {
                        postListAdapter.loadNextPage();
                    }
                }
            }
        }
    }

    public void onScrollStateChanged(AbsListView absListView, int i) {
    }

    /**
     * The banner is made before onCreateView so setupListView can hand it to new adapters.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.database = new AdBanner(getContext());
        this.database.initialize();
    }

    @Override
    public View onCreateView(final LayoutInflater from, final ViewGroup viewGroup, Bundle bundle) {

        final View inflate = from.inflate(LayoutIds.sectionLayout, viewGroup, false);

        if (getArguments() != null) {
            getArguments().getInt("section_number");
        }
        this.progressBar = (ProgressBar) inflate.findViewById(ViewIds.progressBar);
        this.emptyView = (LinearLayout) inflate.findViewById(ViewIds.emptyLayout);
        Button button = (Button) inflate.findViewById(ViewIds.retryButton);
        this.progressBar.setVisibility(8);
        this.swipeRefresh = (SwipeRefreshLayout) inflate.findViewById(ViewIds.swipeRefreshId);
        setupListView(inflate);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SectionListFragment.this.emptyView.setVisibility(8);
                // A new map drops every section's cached adapter, so each section loads from
                // scratch next time.
                SectionListFragment.adapterCache = new HashMap();
                SectionListFragment.this.adapter = null;
                SectionListFragment.this.setupListView(inflate);
            }
        });
        return inflate;
    }
}
