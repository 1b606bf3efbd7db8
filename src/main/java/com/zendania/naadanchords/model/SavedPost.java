/*
 * Summarises a post with its title, category, author, rating figures and timestamps, together with
 * a fileDirectory and a url. Unlike PostDetail it does not implement Serializable. Instances come
 * from the full constructor, the shorter one that defaults commentsCount, or the no-arg
 * constructor followed by setters.
 */
package com.zendania.naadanchords.model;

public class SavedPost {

    private String authorName;

    private String category;

    private int commentsCount;

    private long createdAt;

    private String fileDirectory;

    private String postId;

    private float rating;

    private int ratingCount;

    private String title;

    private long updatedAt;

    private String url;

    /** The row id of the old saved-posts table. */
    private int id;

    /**
     * Parameters are assigned in the order given, so callers must keep createdAt before updatedAt
     * and rating before ratingCount, because values of the same type would swap silently.
     */
    public SavedPost(String postId, String title, String category, String fileDirectory, String url, String authorName, long createdAt, long updatedAt, float rating, int ratingCount, int commentsCount) {
        this.postId = postId;
        this.title = title;
        this.category = category;
        this.fileDirectory = fileDirectory;
        this.url = url;
        this.authorName = authorName;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.rating = rating;
        this.ratingCount = ratingCount;
        this.commentsCount = commentsCount;
    }

    /**
     * Delegates to the full constructor with commentsCount fixed at 0, for callers that have no
     * comment count.
     */
    public SavedPost(String postId, String title, String category, String fileDirectory, String url, String authorName, long createdAt, long updatedAt, float rating, int ratingCount) {
        this(postId, title, category, fileDirectory, url, authorName, createdAt, updatedAt, rating, ratingCount, 0);
    }

    /**
     * For the old saved-posts table, which keeps only the title, the files' directory and the url.
     */
    public SavedPost(String title, String fileDirectory, String url) {
        this.title = title;
        this.fileDirectory = fileDirectory;
        this.url = url;
    }

    /**
     * Leaves the strings null and the numbers zero until they are set through the setters.
     */
    public SavedPost() {
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getCategory() {
        return category;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getFileDirectory() {
        return fileDirectory;
    }

    public String getPostId() {
        return postId;
    }

    public float getRating() {
        return rating;
    }

    public int getRatingCount() {
        return ratingCount;
    }

    public String getTitle() {
        return title;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public String getUrl() {
        return url;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCommentsCount(int commentsCount) {
        this.commentsCount = commentsCount;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setFileDirectory(String fileDirectory) {
        this.fileDirectory = fileDirectory;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public void setRatingCount(int ratingCount) {
        this.ratingCount = ratingCount;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setID(int id) {
        this.id = id;
    }
}
