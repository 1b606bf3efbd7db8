/*
 * Stores saved song pages in one SQLite table, one row per save holding title, the directory of
 * the saved files, the page URL and an automatic save time. Rows are added and removed by URL, and
 * read either as a list or as a cursor ordered newest first. A saved row's image is loaded from a
 * file named after the URL's hash. Upgrading the schema drops the table, so saved rows do not
 * survive a version change.
 */
package com.zendania.naadanchords.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.ImageView;

import com.zendania.naadanchords.model.SavedPost;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {


    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_SAVED_POSTS = "nc_savedposts";

    private static final String DATABASE_NAME = "naadanchords_db";

    // Saved posts table column names
    private static final String KEY_ID = "_id";
    private static final String KEY_TITLE = "title";
    private static final String KEY_URL = "url";
    private static final String KEY_FILES = "files";
    private static final String KEY_SAVED_ON = "saved_on";

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order here is id, title, files, url, saved_on. The readers below fetch by index 0
        // to 3 and rely on this order, even though addPost puts the values in a different order.
        String CREATE_SAVEDPOSTS_TABLE = "CREATE TABLE " + TABLE_SAVED_POSTS + "("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                KEY_TITLE + " TEXT," +
                KEY_FILES + " TEXT," +
                KEY_URL + " TEXT," +
                KEY_SAVED_ON + " DATETIME DEFAULT CURRENT_TIMESTAMP" + ")";

        db.execSQL(CREATE_SAVEDPOSTS_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SAVED_POSTS);

        // Create tables again
        onCreate(db);
    }

    public void clearTable()
    {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + TABLE_SAVED_POSTS);
    }

    // Adding new saved post
    public void addPost(SavedPost post) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_TITLE, post.getTitle()); // post title
        values.put(KEY_FILES, post.getFileDirectory()); // directory of saved files
        values.put(KEY_URL, post.getUrl()); // post url

        // Inserting Row
        db.insert(TABLE_SAVED_POSTS, null, values);
        db.close(); // Closing database connection
    }

    // Getting All Saved Posts
    public List<SavedPost> getAllPosts() {
        List<SavedPost> postList = new ArrayList<SavedPost>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_SAVED_POSTS;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                SavedPost post = new SavedPost();
                // The id column is read as text and parsed. SQLite returns an INTEGER as its
                // decimal string, so parseInt gives the same id that getInt would.
                post.setID(Integer.parseInt(cursor.getString(0)));
                post.setTitle(cursor.getString(1));
                post.setFileDirectory(cursor.getString(2));
                post.setUrl(cursor.getString(3));
                // Adding post to list
                postList.add(post);
            } while (cursor.moveToNext());
        }

        cursor.close();

        // return post list
        return postList;
    }

    // Getting All Saved Posts, newest first
    public Cursor getPostsCursor() {
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_SAVED_POSTS + " ORDER BY datetime(" + KEY_SAVED_ON + ") DESC";

        SQLiteDatabase db = this.getWritableDatabase();
        // The cursor is returned open and unread, so the caller must close it.
        // getSavedPostFromCursor reads whichever row it currently points to.
        Cursor coursor = db.rawQuery(selectQuery, null);

        // return posts cursor
        return coursor;
    }

    /**
     * Maps the cursor's current row without moving the cursor, using the same column indexes as
     * getAllPosts.
     */
    public SavedPost getSavedPostFromCursor(Cursor cursor)
    {
        SavedPost post = new SavedPost();
        post.setID(cursor.getInt(0));
        post.setTitle(cursor.getString(1));
        post.setFileDirectory(cursor.getString(2));
        post.setUrl(cursor.getString(3));

        return post;
    }

    public void setImageBitmap(ImageView imageView, SavedPost post){


        // The image name follows the hash rule used for saved pages. A URL whose hashCode is -42
        // gives -42.jpg inside the stored directory.
        File imgFile = new File(post.getFileDirectory(), post.getUrl().hashCode() + ".jpg");

        // Decoding is not done here; the file is handed to BitmapWorkerTask, started with execute.
        BitmapWorkerTask task = new BitmapWorkerTask(imageView);
        task.execute(imgFile);


    }

    public void deletePostByURL(String postURL){
        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes every row whose URL matches exactly, so repeated saves of one URL all go. The
        // URL is bound as an argument rather than spliced into the SQL.
        db.delete(TABLE_SAVED_POSTS, KEY_URL + " = ?",
                new String[] { postURL });
        db.close();
    }


}
