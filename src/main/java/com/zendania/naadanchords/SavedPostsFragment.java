package com.zendania.naadanchords;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zendania.naadanchords.db.DatabaseHandler;
import com.zendania.naadanchords.model.SavedPost;

public class SavedPostsFragment extends Fragment {
    private ListView savedListView;
    private LinearLayout saveOfflineMsg;
    /**
     * Handler backing the adapter now shown; null when none is open.
     */
    private DatabaseHandler db;

    public static SavedPostsFragment newInstance() {
        SavedPostsFragment fragment = new SavedPostsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The adapter and the click listener use db, so the handler and its cursor stay open while
     * the list shows them.
     */
    public void loadSavedListView() {
        // Closing first means repeated loads do not leave old handlers open.
        closeSavedListView();
        // The click listener captures this local handler, not the field.
        final DatabaseHandler db = new DatabaseHandler(getContext());
        this.db = db;
        Cursor cursor = db.getPostsCursor();
        SavedPostAdapter savedPostAdapter = new SavedPostAdapter(getContext(), cursor, db);

        if (cursor.getCount() == 0) {
            saveOfflineMsg.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE, not GONE, so the message keeps its layout space.
            saveOfflineMsg.setVisibility(View.INVISIBLE);
        }

        savedListView.setAdapter(savedPostAdapter);
        savedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item at a position is the cursor, moved to that row.
                Cursor cursor = (Cursor) parent.getItemAtPosition(position);
                SavedPost savedPost = db.getSavedPostFromCursor(cursor);

                Intent intent = new Intent(parent.getContext(), SavedPostDetail.class);
                intent.putExtra("title", savedPost.getTitle());
                intent.putExtra("url", savedPost.getUrl());
                intent.putExtra("fileURL", "file://" + savedPost.getFileDirectory() + "/" + savedPost.getUrl().hashCode() + ".html");
                parent.getContext().startActivity(intent);
            }
        });
    }

    /** Closes the shown list's cursor and handler once a new load or the view's end replaces them. */
    private void closeSavedListView() {
        if (db != null) {
            ((SavedPostAdapter) savedListView.getAdapter()).changeCursor(null);
            db.close();
            db = null;
        }
    }

    @Override
    public void onDestroyView() {
        // Closes the handler and cursor before the superclass tears down the view.
        closeSavedListView();
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_saved_posts, container, false);

        savedListView = (ListView) rootView.findViewById(R.id.savedListView);
        saveOfflineMsg = (LinearLayout) rootView.findViewById(R.id.saveOfflineMsgContainer);
        // Must follow the view lookups, because loading sets the message's visibility and the
        // list's adapter.
        loadSavedListView();

        return rootView;
    }
}
