/*
 * A CursorAdapter: newView inflates the platform's one-line row, and bindView fills it while the
 * cursor sits on that row. The DatabaseHandler turns that cursor row into a saved post.
 */
package com.zendania.naadanchords;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.zendania.naadanchords.db.DatabaseHandler;

/**
 * Rows of the older saved list: each shows the title of the saved post under the cursor.
 */
public class SavedPostAdapter extends CursorAdapter {
    private DatabaseHandler db;

    public SavedPostAdapter(Context context, Cursor cursor, DatabaseHandler db) {
        // Flags 0 register no content observer, so changes to the data show only once a new cursor
        // is swapped in.
        super(context, cursor, 0);
        this.db = db;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView title = (TextView) view.findViewById(android.R.id.text1);
        // Only these two entities become plain text: "A &#8211; B" shows as "A - B".
        title.setText(db.getSavedPostFromCursor(cursor).getTitle().replace("&#8211;", "-").replace("&#8217;", "'"));
    }
}
