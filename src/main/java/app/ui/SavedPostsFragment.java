/*
 * Lists the posts saved on the device from a database cursor, with an empty view when there are
 * none. onCreateView finds the list and the empty view, then loads. Each load first closes the
 * previous cursor and database, which the fragment keeps open while the list shows them.
 * onDestroyView closes them for good. Tapping a row opens the saved copy of that post.
 */
package app.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.storage.SavedPostsDatabase;

import com.zendania.naadanchords.MainActivity;
import com.zendania.naadanchords.SavedPostDetail;
import com.zendania.naadanchords.model.SavedPost;

public class SavedPostsFragment extends Fragment {

    private LinearLayout emptyView;
    private ListView postList;
    /**
     * Non-null only while a loaded cursor is shown; closeSavedPosts takes it as the sign that
     * there is something to close.
     */
    private SavedPostsDatabase database;

    /**
     * The arguments are an empty bundle; the fragment reads none.
     */
    public static SavedPostsFragment newInstance() {
        SavedPostsFragment savedPostsFragment = new SavedPostsFragment();
        savedPostsFragment.setArguments(new Bundle());
        return savedPostsFragment;
    }

    /**
     * The empty view is VISIBLE with no saved posts, otherwise INVISIBLE, so it keeps its space.
     * The list's cursor and its database stay open while the list shows them.
     */
    public void loadSavedPosts() {
        // Closes the previous cursor and database before new ones take their place.
        closeSavedPosts();
        final SavedPostsDatabase database = new SavedPostsDatabase(getContext());
        this.database = database;
        Cursor savedCursor = database.getSavedCursor();
        SavedPostAdapter savedPostAdapter = new SavedPostAdapter(getContext(), savedCursor, database);
        this.emptyView.setVisibility(savedCursor.getCount() != 0 ? View.INVISIBLE : View.VISIBLE);
        this.postList.setAdapter(savedPostAdapter);
        this.postList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView adapterView, View view, int position, long id) {
                // CursorAdapter returns its cursor moved to the tapped row, so readPost reads that
                // row.
                Cursor cursor = (Cursor) adapterView.getItemAtPosition(position);
                // Uses the database captured for this load, which matches the adapter's cursor.
                SavedPost readPost = database.readPost(cursor);
                Intent intent = new Intent(adapterView.getContext(), SavedPostDetail.class);
                intent.putExtra("title", readPost.getTitle());
                intent.putExtra("url", readPost.getUrl());
                intent.putExtra("postId", readPost.getPostId());
                intent.putExtra("fileURL", "file://" + readPost.getFileDirectory() + "/" + readPost.getPostId().hashCode() + ".ser");
                adapterView.getContext().startActivity(intent);
            }
        });
    }

    /** Closes the shown list's cursor and database once a new load or the view's end replaces them. */
    private void closeSavedPosts() {
        if (this.database != null) {
            ((SavedPostAdapter) this.postList.getAdapter()).changeCursor(null);
            this.database.close();
            this.database = null;
        }
    }

    @Override
    public void onDestroyView() {
        // Closed before the view goes away, while postList still holds the adapter.
        closeSavedPosts();
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View rootView = layoutInflater.inflate(LayoutIds.savedPostsLayout, viewGroup, false);
        this.postList = rootView.findViewById(ViewIds.savedList);
        this.emptyView = rootView.findViewById(ViewIds.savedEmptyLayout);
        // Ad-free users get the list without its layout padding.
        if (MainActivity.isAdFree) {
            this.postList.setPadding(0, 0, 0, 0);
        }
        // Called last because loading uses postList and emptyView.
        loadSavedPosts();
        return rootView;
    }
}
