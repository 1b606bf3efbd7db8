/*
 * Saves a song for offline use by fetching its detail over Volley, writing it as a file in
 * app-private storage and recording a row in SavedPostsDatabase, and deletes both again. A save is
 * gated by a login flag copied in onLoginChecked and is skipped when the post id is already
 * stored. The detail file name comes from the post id's hash code, and saving and deleting must
 * build it the same way to reach the same file.
 */
package app.storage;

import app.ads.AdBanner;
import app.requests.PostDetailRequest;
import app.ui.StringIds;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.zendania.naadanchords.MainActivity;
import com.zendania.naadanchords.model.Post;
import com.zendania.naadanchords.model.PostDetail;
import com.zendania.naadanchords.model.SavedPost;
import com.zendania.naadanchords.volley.NetworkRequestQueue;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * SongManager saves songs to the device for offline use and deletes them again.
 */

public class SongManager {
    private final Context context;
    private final String postId;
    private final String postUrl;
    private final String title;
    private final String authorName;
    private final long createdAt;
    private final long updatedAt;
    private final float rating;
    private final int ratingCount;
    Button actionButton;
    /**
     * Stays null until onLoginChecked sets it, and requireLoginThenSave unboxes it, so
     * onLoginChecked must run before requireLoginThenSave.
     */
    private Boolean loggedIn;

    public SongManager(Context context, SavedPost post) {
        this.context = context;
        this.postId = post.getPostId();
        // The post endpoint is the base URL resource followed by /posts/ and the id; for id 42 the
        // URL ends in /posts/42.
        this.postUrl = context.getResources().getString(StringIds.baseUrlString) + "/posts/" + postId;
        this.title = post.getTitle();
        this.authorName = post.getAuthorName();
        this.createdAt = post.getCreatedAt();
        this.updatedAt = post.getUpdatedAt();
        this.rating = post.getRating();
        this.ratingCount = post.getRatingCount();

    }

    public SongManager(Context context, Post post, Button actionButton) {
        this.context = context;
        this.postId = post.getPostId();
        this.postUrl = context.getResources().getString(StringIds.baseUrlString) + "/posts/" + postId;
        this.title = post.getTitle();
        this.authorName = post.getAuthorName();
        this.createdAt = post.getCreatedAt();
        this.updatedAt = post.getUpdatedAt();
        this.rating = post.getRating();
        this.ratingCount = post.getRatingCount();
        this.actionButton = actionButton;

    }

    private void fetchAndSave(final String fileDir, final SavedPostsDatabase db) {
        Response.Listener<PostDetail> listener = new Response.Listener<PostDetail>() {
            @Override
            public void onResponse(PostDetail response) {
                handleDetail(response);
            }

            public void handleDetail(PostDetail response) {
                try {
                    // String.hashCode can be negative, so a name such as -1234.ser is possible;
                    // deleteSong rebuilds the same name to remove the file.
                    final String fileName = postId.hashCode() + ".ser";
                    writeDetailFile(response, fileName);
                    // The row stores fileDir, the directory path, not the full path of the file.
                    SavedPost saved = new SavedPost(postId, title, null, fileDir, postUrl, authorName, createdAt, updatedAt, rating, ratingCount);
                    db.savePost(saved);
                    Toast.makeText(context, "Saved " + title, Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    // An I/O failure skips the insert and shows the same message as a failed request.
                    e.printStackTrace();
                    Toast.makeText(context, "Oops.. There was an error saving. Please try again!", Toast.LENGTH_LONG).show();
                }
            }


        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(context, "Oops.. There was an error saving. Please try again!", Toast.LENGTH_LONG).show();
            }
        };
        PostDetailRequest postDetailRequest = new PostDetailRequest(Request.Method.GET, postUrl, listener, errorListener);
        // The request runs asynchronously, so this method returns before anything is written or
        // inserted.
        NetworkRequestQueue.getInstance(context).addToRequestQueue(postDetailRequest);
    }

    /**
     * Writes the object as UTF-8 JSON through Gson, the form SavedPostDetail reads back. An
     * existing file with the same name is overwritten.
     */
    private void writeDetailFile(PostDetail detail, String fileName) throws IOException {
        // getDir creates the private directory if it does not exist yet, so the first save needs
        // no setup.
        ContextWrapper cw = new ContextWrapper(context.getApplicationContext());
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        File mypath = new File(directory, fileName);
        try (FileOutputStream fos = new FileOutputStream(mypath)) {
            fos.write(new Gson().toJson(detail).getBytes(StandardCharsets.UTF_8));
        }
    }

    public void onLoginChecked(AdBanner refreshCallback) {
        this.loggedIn = MainActivity.isAdFree;
        requireLoginThenSave(refreshCallback);

    }

    public void deleteSong() {
        deleteSong(false);
    }

    /**
     * When silent is true only the confirmation toast is skipped; the row deletion, the file
     * deletion and the navigation still happen.
     */
    public void deleteSong(final boolean silent) {
        SavedPostsDatabase db = new SavedPostsDatabase(context);
        db.deletePost(postId);
        if (!silent) {
            Toast.makeText(context, "Deleted Song from your device", Toast.LENGTH_LONG).show();
        }
        db.close();
        ContextWrapper cw = new ContextWrapper(context.getApplicationContext());
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        File mypath = new File(directory, postId.hashCode() + ".ser");
        // The boolean result is ignored, so a missing file is not treated as an error.
        mypath.delete();
        Intent intent = new Intent(context, MainActivity.class);
        // Brings an existing MainActivity instance to the front of its task instead of stacking a
        // new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

    public void saveSong() {
        SavedPostsDatabase db = new SavedPostsDatabase(context);
        List savedList = db.getAllPosts();
        boolean toSave = true;
        // Loads every saved row and compares post ids; a match anywhere blocks the save, and the
        // loop continues after it finds one.
        for (int i = 0; i < savedList.size(); i++) {
            SavedPost element = (SavedPost) savedList.get(i);
            if (element.getPostId().equals(postId)) {
                toSave = false;
            }
        }
        if (toSave) {
            Toast.makeText(context, "Saving...", Toast.LENGTH_SHORT).show();
            ContextWrapper cw = new ContextWrapper(context.getApplicationContext());
            File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
            // The directory path is passed on so it can be stored in the row once the download
            // completes.
            fetchAndSave(directory.getAbsolutePath(), db);
        } else {
            Toast.makeText(context, "You've already saved this song", Toast.LENGTH_LONG).show();
        }
        // The button is hidden both when saving starts and when the song is already saved.
        if (actionButton != null) actionButton.setVisibility(View.GONE);

        // Closing here does not stop the pending save, because savePost reopens the database
        // through getWritableDatabase when the response arrives.
        db.close();
    }

    public void requireLoginThenSave(final AdBanner refreshCallback) {
        // Without login the banner is told to show its login prompt, and nothing is saved.
        if (!loggedIn) {
            refreshCallback.showLoginRequired();
            return;
        }
        saveSong();
    }
}
