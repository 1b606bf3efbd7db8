/*
 * Models a threaded comment. Each Comment holds its own replies list, so a post's comments form a
 * tree stored as a List of root comments. The static helpers walk that tree depth-first: they
 * insert a reply under a parent id, remove or replace a node by id, count nodes, and flatten the
 * tree into display order while writing each node's depth into nestLevel. Instance methods track
 * likes as a list of CommentLike entries matched by user name. Equality and hashing use commentId
 * alone, so two instances with the same id compare equal whatever their content.
 */
package com.zendania.naadanchords.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import com.google.gson.annotations.SerializedName;

public class Comment implements Serializable {

    @SerializedName("postId")
    private String postId;

    @SerializedName("commentId")
    private String commentId;

    @SerializedName("parentCommentId")
    private String parentCommentId;

    @SerializedName("userName")
    private String userName;

    @SerializedName("authorName")
    private String authorName;

    @SerializedName("authorPicture")
    private String authorPicture;

    @SerializedName("content")
    private String content;

    @SerializedName("likesList")
    private List<CommentLike> likesList = new ArrayList<>();

    @SerializedName("repliesList")
    private List<Comment> repliesList = new ArrayList<>();

    @SerializedName("createdAt")
    private long createdAt;

    @SerializedName("modifiedAt")
    private long modifiedAt;

    // UI metadata for indentation
    private int nestLevel = 1;

    public Comment() {
    }

    /**
     * Checks each node before descending into its replies, and appends newComment to the first
     * node whose commentId equals parentId. It returns false, with the tree unchanged, if any
     * argument is null or no id matches. Example: with roots [A, B] and A's replies [A1], parentId
     * "A1" misses A, recurses into A's replies, attaches to A1 and returns true without visiting
     * B.
     */
    public static boolean addReplyToTree(List<Comment> commentsTree, String parentId, Comment newComment) {
        if (commentsTree == null || parentId == null || newComment == null) return false;
        for (Comment c : commentsTree) {
            if (parentId.equals(c.getCommentId())) {
                c.getRepliesList().add(newComment);
                return true;
            }
            // A true result from the recursive call ends the whole search, so the reply is added
            // at most once even if ids repeat in the tree.
            if (c.getRepliesList() != null && !c.getRepliesList().isEmpty()) {
                if (addReplyToTree(c.getRepliesList(), parentId, newComment)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Removes the first node whose id matches, and its whole reply subtree goes with it because
     * the replies live inside the removed Comment. Returning right after remove(i) means the loop
     * never continues over the shifted indices.
     */
    public static boolean deleteCommentFromTree(List<Comment> commentsTree, String commentIdToDelete) {
        if (commentsTree == null || commentIdToDelete == null) return false;
        for (int i = 0; i < commentsTree.size(); i++) {
            Comment c = commentsTree.get(i);
            if (commentIdToDelete.equals(c.getCommentId())) {
                commentsTree.remove(i);
                return true; // Deletion done!
            }
            if (c.getRepliesList() != null && !c.getRepliesList().isEmpty()) {
                if (deleteCommentFromTree(c.getRepliesList(), commentIdToDelete)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Lists nodes in pre-order, so each parent is followed by all of its descendants before its
     * next sibling. The top list gets level and each deeper list gets level + 1. Example: calling
     * with level 1 on [A(replies [A1]), B] gives [A at 1, A1 at 2, B at 1]. The returned list
     * holds the tree's own Comment objects, whose nestLevel has been overwritten. A null tree
     * yields an empty list.
     */
    public static List<Comment> flattenCommentsTree(List<Comment> commentsTree, int level) {
        List<Comment> flatList = new ArrayList<>();
        if (commentsTree == null) return flatList;

        for (Comment c : commentsTree) {
            c.setNestLevel(level);
            flatList.add(c);
            if (c.getRepliesList() != null && !c.getRepliesList().isEmpty()) {
                flatList.addAll(flattenCommentsTree(c.getRepliesList(), level + 1));
            }
        }
        return flatList;
    }

    /**
     * Counts every node at every depth. Example: two roots, one of them with three replies, gives
     * 5. A null tree gives 0.
     */
    public static int getTotalCommentsCount(List<Comment> commentsTree) {
        if (commentsTree == null) return 0;
        int total = 0;
        for (Comment c : commentsTree) {
            total++;
            if (c.getRepliesList() != null && !c.getRepliesList().isEmpty()) {
                total += getTotalCommentsCount(c.getRepliesList());
            }
        }
        return total;
    }

    /**
     * Finds the node by the updated comment's id and swaps the new object into the same index,
     * which keeps its position among its siblings. Returns false for null inputs, a null id, or no
     * match.
     */
    public static boolean updateCommentInTree(List<Comment> commentsTree, Comment updatedComment) {
        if (commentsTree == null || updatedComment == null || updatedComment.getCommentId() == null) return false;
        for (int i = 0; i < commentsTree.size(); i++) {
            Comment c = commentsTree.get(i);
            if (updatedComment.getCommentId().equals(c.getCommentId())) {
                // If the updated comment doesn't have replies loaded, preserve the existing ones
                if (updatedComment.getRepliesList() == null || updatedComment.getRepliesList().isEmpty()) {
                    updatedComment.setRepliesList(c.getRepliesList());
                }
                // From here the tree holds updatedComment, not the old object, so later tree
                // changes are made on the new instance.
                commentsTree.set(i, updatedComment);
                return true;
            }
            if (c.getRepliesList() != null && !c.getRepliesList().isEmpty()) {
                if (updateCommentInTree(c.getRepliesList(), updatedComment)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Only commentId is compared, so two comments that both have a null id are equal. hashCode
     * hashes the same single field, which keeps the two consistent.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Comment comment = (Comment) o;
        return Objects.equals(commentId, comment.commentId);
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getAuthorPicture() {
        return authorPicture;
    }

    public String getCommentId() {
        return commentId;
    }

    public String getContent() {
        return content;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    /**
     * A null list, for example after setLikesList(null), is replaced with an empty one, so callers
     * can add to the result without a null check.
     */
    public List<CommentLike> getLikesList() {
        if (likesList == null) likesList = new ArrayList<>();
        return likesList;
    }

    public long getModifiedAt() {
        return modifiedAt;
    }

    public int getNestLevel() {
        return nestLevel;
    }

    public String getParentCommentId() {
        return parentCommentId;
    }

    public String getPostId() {
        return postId;
    }

    /**
     * The tree helpers rely on this lazy creation: the replies list they call add on or recurse
     * into is never null.
     */
    public List<Comment> getRepliesList() {
        if (repliesList == null) repliesList = new ArrayList<>();
        return repliesList;
    }

    public String getUserName() {
        return userName;
    }

    @Override
    public int hashCode() {
        return Objects.hash(commentId);
    }

    /**
     * Matches userId against each like's userName and skips null entries. It reads the field
     * directly, so a null list gives false without creating a list.
     */
    public boolean isLikedByUser(String userId) {
        if (userId == null || likesList == null) return false;
        for (CommentLike like : likesList) {
            if (like != null && userId.equals(like.getUserName())) {
                return true;
            }
        }
        return false;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public void setAuthorPicture(String authorPicture) {
        this.authorPicture = authorPicture;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setLikesList(List<CommentLike> likesList) {
        this.likesList = likesList;
    }

    public void setModifiedAt(long modifiedAt) {
        this.modifiedAt = modifiedAt;
    }

    public void setNestLevel(int nestLevel) {
        this.nestLevel = nestLevel;
    }

    public void setParentCommentId(String parentCommentId) {
        this.parentCommentId = parentCommentId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public void setRepliesList(List<Comment> repliesList) {
        this.repliesList = repliesList;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Removes the first like whose userName equals userId, or else appends new CommentLike(userId,
     * authorName). Calling it twice with the same id therefore restores the original list. A null
     * userId changes nothing.
     */
    public void toggleLike(String userId, String authorName) {
        if (userId == null) return;
        if (likesList == null) likesList = new ArrayList<>();

        int index = -1;
        for (int i = 0; i < likesList.size(); i++) {
            CommentLike like = likesList.get(i);
            if (like != null && userId.equals(like.getUserName())) {
                index = i;
                break;
            }
        }

        if (index >= 0) {
            likesList.remove(index);
        } else {
            likesList.add(new CommentLike(userId, authorName));
        }
    }
}
