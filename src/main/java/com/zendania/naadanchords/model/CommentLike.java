/*
 * Records one like on a Comment as the liker's user name plus an author name. Equality and hashing
 * use userName only, which matches how Comment.toggleLike and isLikedByUser identify a like.
 */
package com.zendania.naadanchords.model;

import java.io.Serializable;
import java.util.Objects;

import com.google.gson.annotations.SerializedName;

public class CommentLike implements Serializable {

    @SerializedName("authorName")
    private String authorName;

    @SerializedName("userName")
    private String userName;

    /**
     * The argument order is (userName, authorName); Comment.toggleLike passes the user id first to
     * fill userName.
     */
    public CommentLike(String userName, String authorName) {
        this.userName = userName;
        this.authorName = authorName;
    }

    public CommentLike() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CommentLike that = (CommentLike) o;
        return Objects.equals(userName, that.userName);
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getUserName() {
        return userName;
    }

    @Override
    public int hashCode() {
        return Objects.hash(userName);
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
