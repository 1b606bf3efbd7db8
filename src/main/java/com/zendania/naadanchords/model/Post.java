package com.zendania.naadanchords.model;

/**
 * One post as the server lists it in a section, a category or a search.
 */
public class Post {

    private String postId;

    private String title;

    private String authorName;

    private long createdAt;

    private long updatedAt;

    private float rating;

    private int ratingCount;

    /** The post's page address, which only the old site's list gives ("link"). */
    private String link;

    public String getPostId() {
        return postId;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthorName() {
        return authorName;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public float getRating() {
        return rating;
    }

    public int getRatingCount() {
        return ratingCount;
    }

    public String getPostUrl() {
        return link;
    }
}
