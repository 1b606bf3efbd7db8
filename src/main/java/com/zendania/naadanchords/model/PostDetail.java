/*
 * Holds the full details of one post in a Serializable object: song credits, lyrics, chord and tab
 * settings, rating figures, a comment count and timestamps. Every field has a getter, but only
 * some have setters, so fields such as song, lyrics, rating and createdAt can only be filled by
 * code outside these methods. The class keeps data and contains no logic.
 */
package com.zendania.naadanchords.model;

import java.io.Serializable;
import java.util.Map;

public class PostDetail implements Serializable {

    /**
     * Java serialization checks this value on deserialization, and a stream written with a
     * different value is rejected.
     */
    private static final long serialVersionUID = 3L;

    private String postId;

    private String userName;

    private String category;

    private String title;

    private String authorName;

    private String authorPicture;

    private String content;

    private String song;

    private String music;

    private String singers;

    private String album;

    private String lyrics;

    private String youtubeId;

    private String scale;

    private String tempo;

    private String timeSignature;

    /**
     * The map is returned by reference, not copied, so a caller's changes to it change this
     * object's preferences.
     */
    private Map<String, String> chordPreferences;

    private String capo;

    private String leadTabs;

    private float rating;

    private int ratingCount;

    /**
     * Stored apart from any comment list, and it has a setter, so it can be changed independently
     * of the comments themselves.
     */
    private int commentsCount;

    private String image;

    private long createdAt;

    private long updatedAt;

    public String getAlbum() {
        return album;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getAuthorPicture() {
        return authorPicture;
    }

    public String getCapo() {
        return capo;
    }

    public String getCategory() {
        return category;
    }

    public Map<String, String> getChordPreferences() {
        return chordPreferences;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public String getContent() {
        return content;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getImage() {
        return image;
    }

    public String getLeadTabs() {
        return leadTabs;
    }

    public String getLyrics() {
        return lyrics;
    }

    public String getMusic() {
        return music;
    }

    public float getRating() {
        return rating;
    }

    /**
     * Returns the int field autoboxed as Integer, so the result is never null.
     */
    public Integer getRatingCount() {
        return ratingCount;
    }

    public String getScale() {
        return scale;
    }

    public String getSingers() {
        return singers;
    }

    public String getSong() {
        return song;
    }

    public String getTempo() {
        return tempo;
    }

    public String getTimeSignature() {
        return timeSignature;
    }

    public String getTitle() {
        return title;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public String getUserName() {
        return userName;
    }

    public String getYoutubeId() {
        return youtubeId;
    }

    public void setAuthorPicture(String authorPicture) {
        this.authorPicture = authorPicture;
    }

    public void setCapo(String capo) {
        this.capo = capo;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCommentsCount(int commentsCount) {
        this.commentsCount = commentsCount;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setMusic(String music) {
        this.music = music;
    }

    public void setScale(String scale) {
        this.scale = scale;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setYoutubeId(String youtubeId) {
        this.youtubeId = youtubeId;
    }
}
