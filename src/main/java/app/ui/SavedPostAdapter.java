/*
 * Binds rows of a saved-posts cursor to list items, turning each row into a SavedPost through the
 * database that produced the cursor. CursorAdapter calls newView to inflate a row only when none
 * can be reused, then calls bindView to fill it. bindView formats the title, date, edited chip,
 * author and rating the same way as the online post list. Each row's delete button passes its post
 * to SongManager.
 */
package app.ui;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import app.storage.SavedPostsDatabase;
import app.storage.SongManager;

import com.zendania.naadanchords.model.SavedPost;
import com.google.android.material.chip.Chip;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SavedPostAdapter extends CursorAdapter {
    private Context context;
    private Boolean flag;
    private SavedPostsDatabase database;

    /**
     * Flags 0 turns off CursorAdapter's automatic requery and content observer, so the rows change
     * only when a new cursor is set. The database must stay open for as long as its cursor is
     * shown.
     */
    SavedPostAdapter(Context context2, Cursor cursor, SavedPostsDatabase savedPostsDatabase) {
        super(context2, cursor, 0);
        this.context = context2;
        this.database = savedPostsDatabase;
        this.flag = false;
    }

    @Override
    public void bindView(View view, Context context2, Cursor cursor) {
        TextView titleText = view.findViewById(ViewIds.titleTextId);
        TextView dateText = view.findViewById(ViewIds.dateText);
        TextView authorText = view.findViewById(ViewIds.authorText);
        RatingBar ratingBar = view.findViewById(ViewIds.ratingBar);
        TextView ratingCountText = view.findViewById(ViewIds.ratingCountText);
        Chip chip = view.findViewById(ViewIds.chipId);

        // Reads the row the cursor is positioned at for this bind.
        final SavedPost readPost = this.database.readPost(cursor);
        String title = readPost.getTitle().replace("&#8211;", "-").replace("&#8217;", "'");
        String date = new SimpleDateFormat("MMM d, yyyy", Locale.US).format(new Date(readPost.getCreatedAt()));
        // An edited post shows the chip and appends " | " to its date.
        if (readPost.getUpdatedAt() > readPost.getCreatedAt()) {
            chip.setVisibility(View.VISIBLE);
            date = date + " | ";
        } else {
            chip.setVisibility(View.GONE);
        }

        titleText.setText(title);
        dateText.setText(date);
        authorText.setText(String.format(" | %s", readPost.getAuthorName()));
        ratingBar.setRating(readPost.getRating());
        // A count of zero leaves the text empty so a reused row does not keep an old count.
        ratingCountText.setText(readPost.getRatingCount() > 0 ? String.format("(%s)", readPost.getRatingCount()) : "");
        view.findViewById(ViewIds.deleteSavedButton).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Delete uses the bind-time context and the post read for this row.
                new SongManager(context2, readPost).deleteSong();
            }
        });
    }

    @Override
    public int getItemViewType(int i) {
        return i;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public View newView(Context context2, Cursor cursor, ViewGroup viewGroup) {
        return LayoutInflater.from(context2).inflate(LayoutIds.savedPostItemLayout, viewGroup, false);
    }
}
