package unnamed;

import com.zendania.naadanchords.model.Comment;

/**
 * What a comment row asks of its screen: the screen talks to the server and redraws the list.
 */
public interface CommentActionListener {

    void onDeleteComment(Comment comment);

    void onShowLikes(Comment comment);

    void onToggleLike(Comment comment);

    /** A signed-out user tapped an action that needs an account. */
    void onLoginRequired();

    void onReplyComment(Comment comment, String text);

    void onEditComment(Comment comment, String text);
}
