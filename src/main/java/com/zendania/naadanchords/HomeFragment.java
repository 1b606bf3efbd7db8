/*
 * Shows one section's list of posts, fetched from a feed URL and paged in as the user scrolls.
 * Each section's PostAdapter is kept in a static map keyed by section number, so a recreated
 * fragment reuses posts already loaded. loadListView checks connectivity, then finds or creates
 * the adapter and points its LoaderCallback at this fragment's progress bar and error views. The
 * retry button drops every cached adapter and loads again. The search methods forward to the same
 * section adapter.
 */
package com.zendania.naadanchords;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.zendania.naadanchords.admob.NaadanChordsAdManager;
import com.zendania.naadanchords.model.Post;
import com.zendania.naadanchords.volley.NetworkRequestQueue;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HomeFragment extends Fragment implements AbsListView.OnScrollListener {
    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final String ARG_SECTION_URL = "section_url";
    private NetworkRequestQueue networkRequestQueue;
    private PostAdapter lAdapter;
    private PostAdapter searchAdapter;
    /**
     * Static, so it is shared by every HomeFragment and outlives any one of them; retry swaps in a
     * new empty map, which discards the adapters of all sections, not only this one.
     */
    private static Map<Integer, PostAdapter> lAdapters = new HashMap<Integer, PostAdapter>();
    private ProgressBar progressBar;
    private LinearLayout netErrorContainer;
    private Button netErrorRetry;
    private InterstitialAd mInterstitialAd;
    private ListView listView;

    public void onSearchClose() {
        Integer section_number = getArguments().getInt(ARG_SECTION_NUMBER);
        // The adapter is looked up lazily; if this section never got one (for example, it was
        // offline), the search call does nothing.
        if (searchAdapter == null) {
            searchAdapter = lAdapters.get(section_number);
        }
        if (searchAdapter != null)
            searchAdapter.onSearchClose();
    }

    public void setSearchString(String query) {
        Integer section_number = getArguments().getInt(ARG_SECTION_NUMBER);
        // Same lazy lookup as onSearchClose; a null adapter silently drops the query.
        if (searchAdapter == null) {
            searchAdapter = lAdapters.get(section_number);
        }
        if (searchAdapter != null)
            searchAdapter.search(query);
    }

    /**
     * Other methods call getArguments() without a null check, so the fragment must be built here
     * to have its section number and URL.
     */
    public static HomeFragment newInstance(int section_number, String url) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, section_number);
        args.putString(ARG_SECTION_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This interstitial goes only to an adapter created by this fragment; an adapter reused
        // from the map keeps the one it was built with.
        mInterstitialAd = new InterstitialAd(getContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        NaadanChordsAdManager adManager = new NaadanChordsAdManager(null, mInterstitialAd);
        adManager.setInterstitialAd();

        networkRequestQueue = NetworkRequestQueue.getInstance(getContext());
    }

    public boolean isConnected(Activity mContext) {
        ConnectivityManager connMgr = (ConnectivityManager) mContext.getSystemService(Activity.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // No active network gives null and so false; a connecting network already counts as
        // connected.
        if (networkInfo != null && networkInfo.isConnectedOrConnecting())
            return true;
        else
            return false;
    }

    public void loadListView(View rootView) {
        Integer section_number = getArguments().getInt(ARG_SECTION_NUMBER);
        if (isConnected(getActivity())) {
            PostAdapter.LoaderCallback loaderCallback = new PostAdapter.LoaderCallback() {
                @Override
                public void onNetworkLoad() {
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onNetworkLoadComplete() {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onNetworkTimeout() {
                    // Dropping the field stops onScroll from asking this adapter for more pages;
                    // the map still holds it until retry.
                    lAdapter = null;
                    progressBar.setVisibility(View.GONE);
                    netErrorContainer.setVisibility(View.VISIBLE);
                }
            };
            // Lookup order: this fragment's field, then the shared map, then a new adapter, whose
            // constructor sends the first request at once.
            if (lAdapter == null) {
                lAdapter = lAdapters.get(section_number);
            }
            if (lAdapter == null) {
                String url = getArguments().getString(ARG_SECTION_URL);
                lAdapter = new PostAdapter(url, getContext(), new ArrayList<Post>(), loaderCallback, mInterstitialAd);
                lAdapters.put(section_number, lAdapter);
            }
            // A cached adapter from an earlier fragment reports to this one's views.
            lAdapter.loaderCallback = loaderCallback;
            listView = (ListView) rootView.findViewById(R.id.listView);
            listView.setAdapter(lAdapter);
            listView.setOnScrollListener(this);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The extras carry the list position, the post title and the post URL to
                    // PostDetail.
                    Post post = (Post) parent.getItemAtPosition(position);
                    Intent intent = new Intent(parent.getContext(), PostDetail.class);
                    intent.putExtra("position", position);
                    intent.putExtra("title", post.getTitle());
                    intent.putExtra("url", post.getPostUrl());
                    parent.getContext().startActivity(intent);
                }
            });
        }
        else {
            // Offline, no adapter is made and the list stays empty; only the retry button starts
            // another attempt.
            progressBar.setVisibility(View.GONE);
            netErrorContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_main, container, false);
        Integer section_number = getArguments().getInt(ARG_SECTION_NUMBER);

        // These views must be found before loadListView, because both its callback and its offline
        // branch use them.
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        netErrorContainer = (LinearLayout) rootView.findViewById(R.id.netErrorContainer);
        netErrorRetry = (Button) rootView.findViewById(R.id.netErrorRetry);
        // Hidden at first; the adapter's onNetworkLoad callback shows it while a request is
        // pending.
        progressBar.setVisibility(View.GONE);

        loadListView(rootView);

        netErrorRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                netErrorContainer.setVisibility(View.GONE);
                // A fresh map plus cleared fields forces loadListView to build a new adapter and
                // request the feed again.
                lAdapters = new HashMap<Integer, PostAdapter>();
                lAdapter = null;
                searchAdapter = null;
                loadListView(rootView);
            }
        });

        return rootView;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        Integer section_number = getArguments().getInt(ARG_SECTION_NUMBER);

        if (section_number != null && lAdapter != null) {
            // Only section 1 pages further; other sections keep whatever the first request
            // returned.
            if (section_number == 1) {
                // Example: firstVisibleItem 5, visibleItemCount 6, totalItemCount 11 gives 11 >=
                // 11, so the next page is requested. Requiring firstVisibleItem != 0 stops a short
                // list that fits on screen from paging with no scroll. While a page is pending,
                // loadMore ignores repeat calls.
                if (firstVisibleItem != 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    lAdapter.loadMore();
                }
            }

        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {}
}
