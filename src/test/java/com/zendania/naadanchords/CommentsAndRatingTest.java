/*
 * Drives the post detail screen for post 101 against the local ApiServer, checking both the views
 * and what the server stored. setUp registers three users with a display name and a picture on a
 * local address. Each test signs one in through openAs, acts on stars, the login screen or comment
 * rows, and reads back server.ratings or server.comments. tearDown signs out so no session reaches
 * the next test. Most steps wait with TestSupport.waitFor because answers arrive asynchronously.
 */
package com.zendania.naadanchords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.amplifyframework.auth.AuthUserAttribute;
import com.amplifyframework.auth.AuthUserAttributeKey;
import com.amplifyframework.core.Amplify;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stub.api.ApiServer;

/**
 * Signing in, rating and commenting on the post screen, against the API server.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentsAndRatingTest {

    private ApiServer server;

    @Before
    public void setUp() {
        server = TestSupport.server();
        for (String user : new String[]{"asha", "meera", "anil"}) {
            // The error callback swallows a failed sign-up, so registering a name that already
            // exists does not break setUp.
            Amplify.Auth.signUp(user, "secret1",
                    List.of(new AuthUserAttribute(AuthUserAttributeKey.name(), "Name of " + user),
                            new AuthUserAttribute(AuthUserAttributeKey.picture(), "http://127.0.0.1:8765/images/" + user + ".png")),
                    done -> { }, alreadyThere -> { });
        }
    }

    @After
    public void tearDown() {
        Amplify.Auth.signOut(done -> { });
    }

    private static PostDetailActivity openAs(String user) {
        // Sign-in comes before the activity opens, so the screen finds a signed-in session when it
        // is created.
        Amplify.Auth.signIn(user, "secret1", done -> { }, error -> { });
        return PostDetailTest.openLoaded("101");
    }

    private static ImageView star(PostDetailActivity activity, int id) {
        return activity.findViewById(id);
    }

    private static boolean filled(ImageView star) {
        // A star counts as filled when Robolectric's drawable shadow records that it was inflated
        // from ic_star_filled.
        return shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.ic_star_filled;
    }

    /** The comment row at a position of the flattened list, laid out. */
    private static View row(PostDetailActivity activity, int position) {
        // Layout is forced at 1080 by 1920 so the RecyclerView binds its rows; without it,
        // findViewHolderForAdapterPosition would find no holder.
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return activity.commentsRecycler.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int rows(PostDetailActivity activity) {
        return activity.commentsAdapter.getItemCount();
    }

    /** Types into the latest text dialog and sends it. */
    private static void answerDialog(String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first EditText of a depth-first walk of the dialog gets the text, so with several
        // inputs only the first would be filled.
        findEditText(dialog.getWindow().getDecorView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            // Children are searched in order and the first match returns at once; null means this
            // subtree holds no EditText.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private JsonObject serverComment(String content) {
        // Only top-level comments are compared, so a reply's content is never matched here.
        for (com.google.gson.JsonElement e : server.comments("101")) {
            if (content.equals(e.getAsJsonObject().get("content").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void signedOutTapOpensLoginAndSigningInChangesTheScreen() {
        ActivityController<PostDetailActivity> controller = PostDetailTest.open("101");
        PostDetailActivity post = PostDetailTest.loaded(controller);
        // The post starts with three comment rows, and while signed out the first row offers no
        // edit link.
        TestSupport.waitFor(() -> rows(post) == 3);
        assertEquals(View.GONE, row(post, 0).findViewById(R.id.tvCommentEdit).getVisibility());

        // A signed-out tap on a star must toast, start LoginActivity and store nothing on the
        // server.
        star(post, R.id.ivStar3).performClick();
        assertEquals(post.getString(R.string.login_required_rate), ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(post).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(server.ratings("101").isEmpty());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // An empty form leaves an error on the user name field.
        login.findViewById(R.id.btnSignIn).performClick();
        assertNotNull(login.usernameInput.getError());
        login.usernameInput.setText("meera");
        login.passwordInput.setText("wrong");
        login.findViewById(R.id.btnSignIn).performClick();
        assertEquals("Incorrect username or password", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        login.passwordInput.setText("secret1");
        login.findViewById(R.id.btnSignIn).performClick();
        // Only the correct password finishes the login screen.
        assertTrue(login.isFinishing());

        // back on the post screen: meera's own comment can now be edited
        controller.pause().resume();
        // The session is read again after resume and answers asynchronously, so the test waits on
        // the adapter's signedIn flag.
        TestSupport.waitFor(() -> post.commentsAdapter.signedIn);
        assertEquals(View.VISIBLE, row(post, 0).findViewById(R.id.tvCommentEdit).getVisibility());
        // Row 2 belongs to another user and stays without the edit link.
        assertEquals(View.GONE, row(post, 2).findViewById(R.id.tvCommentEdit).getVisibility());
    }

    @Test
    public void ratingIsStoredAndDrawnAgainOnReopening() {
        PostDetailActivity post = openAs("asha");
        star(post, R.id.ivStar4).performClick();
        // Ratings are kept per post as a map from user name to stars; asha's entry reaching 4
        // confirms the rating arrived.
        TestSupport.waitFor(() -> Integer.valueOf(4).equals(server.ratings("101").get("asha")));
        assertEquals(post.getString(R.string.rating_submitted_message),
                ((TextView) post.findViewById(R.id.tvRatingMessage)).getText().toString());

        // A second screen on the same post must fetch the stored rating, filling the fourth star
        // and leaving the fifth empty.
        PostDetailActivity again = PostDetailTest.openLoaded("101");
        TestSupport.waitFor(() -> filled(star(again, R.id.ivStar4)));
        assertFalse(filled(star(again, R.id.ivStar5)));
        TestSupport.idleFor(300); // the session is read on create and on resume: both fetches answered

        // The clear button must remove asha's entry on the server and then empty even the first
        // star.
        again.findViewById(R.id.btnRatingClear).performClick();
        TestSupport.waitFor(() -> server.ratings("101").isEmpty());
        TestSupport.waitFor(() -> !filled(star(again, R.id.ivStar1)));
    }

    @Test
    public void ownPostCannotBeRated() {
        // The test relies on anil being the author of post 101, so the tap is refused with the
        // own-post message.
        PostDetailActivity post = openAs("anil");
        TestSupport.waitFor(() -> post.findViewById(R.id.tvRatingMessage).getVisibility() == View.VISIBLE);
        star(post, R.id.ivStar5).performClick();
        assertEquals(post.getString(R.string.rating_own_post_message), ShadowToast.getTextOfLatestToast());
        // The pause gives any request that was sent time to reach the server before the empty
        // check.
        TestSupport.idleFor(300);
        assertTrue(server.ratings("101").isEmpty());
        assertFalse(filled(star(post, R.id.ivStar5)));
    }

    @Test
    public void commentIsPostedRepliedToEditedLikedAndDeleted() {
        PostDetailActivity post = openAs("asha");
        TestSupport.waitFor(() -> rows(post) == 3);
        EditText input = post.findViewById(R.id.etNewComment);

        // Whitespace only counts as empty and is refused with a toast.
        input.setText("   ");
        post.findViewById(R.id.btnSubmitComment).performClick();
        assertEquals(post.getString(R.string.comment_empty_message), ShadowToast.getTextOfLatestToast());

        input.setText("Great song");
        post.findViewById(R.id.btnSubmitComment).performClick();
        TestSupport.waitFor(() -> rows(post) == 4);
        assertNotNull(serverComment("Great song"));
        // The title counts all comments, so the new one takes it from 3 to 4.
        assertEquals("COMMENTS (4)", ((TextView) post.findViewById(R.id.tvCommentsTitle)).getText().toString());

        // The new comment is row 3, after the three that were there already.
        row(post, 3).findViewById(R.id.tvCommentReply).performClick();
        answerDialog("Thanks!");
        TestSupport.waitFor(() -> rows(post) == 5);
        // On the server the reply is nested in its parent's repliesList, not stored as a top-level
        // comment.
        JsonArray replies = serverComment("Great song").getAsJsonArray("repliesList");
        assertEquals("Thanks!", replies.get(0).getAsJsonObject().get("content").getAsString());
        // Replies are drawn indented: the reply row has more left padding than its parent.
        assertTrue(row(post, 4).getPaddingLeft() > row(post, 3).getPaddingLeft());

        row(post, 3).findViewById(R.id.tvCommentEdit).performClick();
        answerDialog("Great song, thanks");
        TestSupport.waitFor(() -> serverComment("Great song, thanks") != null);
        TestSupport.waitFor(() -> "Great song, thanks".equals(
                ((TextView) row(post, 3).findViewById(R.id.tvCommentContent)).getText().toString()));

        // Row 0 already carries one like, so asha's tap makes two, both on the server and in the
        // label.
        TextView like = row(post, 0).findViewById(R.id.tvCommentLike);
        like.performClick();
        TestSupport.waitFor(() -> serverComment("Lovely chords, thanks!").getAsJsonArray("likesList").size() == 2);
        assertEquals("Liked (2)", ((TextView) row(post, 0).findViewById(R.id.tvCommentLike)).getText().toString());
        // Tapping the like count opens a dialog whose list holds one row per liking user.
        row(post, 0).findViewById(R.id.tvCommentLikes).performClick();
        RecyclerView likes = ShadowDialog.getLatestDialog().findViewById(R.id.rvLikesUsers);
        assertEquals(2, likes.getAdapter().getItemCount());

        // Deleting the parent takes its reply with it: the whole tree goes back to three nodes.
        row(post, 3).findViewById(R.id.tvCommentDelete).performClick();
        TestSupport.waitFor(() -> rows(post) == 3);
        assertNull(serverComment("Great song, thanks"));
        assertEquals(3, countAll(server.comments("101")));
    }

    /**
     * Counts every node recursively: each comment plus all of its replies at any depth.
     */
    private static int countAll(JsonArray tree) {
        int n = 0;
        for (com.google.gson.JsonElement e : tree) {
            n += 1 + countAll(e.getAsJsonObject().getAsJsonArray("repliesList"));
        }
        return n;
    }
}
