/*
 * SQLite store of saved songs in a single nc_savedposts table. Rows are inserted and deleted by
 * post id, listed as SavedPost objects or returned as a cursor ordered by save time. Reading
 * depends on the column order created in onCreate, because columns are read by index from SELECT
 * *. Raising the schema version drops the table and deletes every saved row.
 */
package app.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zendania.naadanchords.model.SavedPost;

import java.util.ArrayList;
import java.util.List;

public class SavedPostsDatabase extends SQLiteOpenHelper {


    public SavedPostsDatabase(Context context) {
        // 6 is the schema version; raising it above an installed database's version runs
        // onUpgrade.
        super(context, "naadanchords_db", null, 6);
    }

    public void savePost(SavedPost post) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("title", post.getTitle());
        values.put("files", post.getFileDirectory());
        values.put("url", post.getUrl());
        values.put("postId", post.getPostId());
        values.put("created_at", post.getCreatedAt());
        values.put("updated_at", post.getUpdatedAt());
        values.put("rating", post.getRating());
        values.put("rating_count", post.getRatingCount());
        values.put("author_name", post.getAuthorName());

        // Inserting Row
        db.insert("nc_savedposts", null, values);
        db.close(); // Closing database connection
    }

    public void deletePost(String postId) {

        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every row with that post id, so duplicates go together; an id that is not
        // present deletes nothing.
        db.delete("nc_savedposts", "postId = ?",
                new String[]{postId});
        db.close(); // Closing database connection
    }

    public List getAllPosts() {
        List postList = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT  * FROM nc_savedposts";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                SavedPost post = new SavedPost();
                // Index 0 is _id and index 10 is saved_on, and neither is copied; indices 1 to 9
                // follow the column order in onCreate, so adding or reordering columns there
                // shifts these reads.
                post.setTitle(cursor.getString(1));
                post.setFileDirectory(cursor.getString(2));
                post.setUrl(cursor.getString(3));
                post.setPostId(cursor.getString(4));
                post.setCreatedAt(cursor.getLong(5));
                post.setUpdatedAt(cursor.getLong(6));
                post.setRating(cursor.getFloat(7));
                post.setRatingCount(cursor.getInt(8));
                post.setAuthorName(cursor.getString(9));
                // Adding post to list
                postList.add(post);
            } while (cursor.moveToNext());
        }
        cursor.close();
        // return post list
        return postList;
    }

    public Cursor getSavedCursor() {
        // savePost never sets saved_on, so it takes the CURRENT_TIMESTAMP default at insert time,
        // and this ordering sorts on that; the caller owns the returned cursor and must close it.
        String selectQuery = "SELECT  * FROM nc_savedposts ORDER BY datetime(saved_on) DESC";
        // newest saved first
        return this.getWritableDatabase().rawQuery(selectQuery, null);
    }

    /**
     * Reads the row the cursor is on without moving it, so the caller must position it first, for
     * example while stepping through getSavedCursor.
     */
    public SavedPost readPost(Cursor cursor) {
        SavedPost post = new SavedPost();
        post.setTitle(cursor.getString(1));
        post.setFileDirectory(cursor.getString(2));
        post.setUrl(cursor.getString(3));
        post.setPostId(cursor.getString(4));
        post.setCreatedAt(cursor.getLong(5));
        post.setUpdatedAt(cursor.getLong(6));
        post.setRating(cursor.getFloat(7));
        post.setRatingCount(cursor.getInt(8));
        post.setAuthorName(cursor.getString(9));
        return post;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        String CREATE_TABLE = "CREATE TABLE nc_savedposts(_id INTEGER PRIMARY KEY AUTOINCREMENT,title TEXT,files TEXT,url TEXT,postId TEXT,created_at INTEGER,updated_at INTEGER,rating REAL,rating_count INTEGER,author_name TEXT,saved_on DATETIME DEFAULT CURRENT_TIMESTAMP)";
        sqLiteDatabase.execSQL(CREATE_TABLE);


    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

        // Drops and recreates the table, discarding all saved posts rather than migrating them.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "nc_savedposts");
        onCreate(sqLiteDatabase);
    }
}
