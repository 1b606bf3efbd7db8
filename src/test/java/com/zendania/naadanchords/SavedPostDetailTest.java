/*
 * Tests SavedPostDetail, which shows a post already stored on the device together with its rating
 * stars, comment thread, sign-in checks and auto-scroll. setUp registers two users, briefly sets
 * the ad-free flag so that PostDetailActivity's save menu item writes post 101 to the app's
 * private directory, and waits for that file before clearing the flag. openSaved optionally signs
 * in, opens the saved screen, keeps its controller in the static field opened and fires the
 * page-finished callback by hand. Ratings and comments are checked both on the screen and in the
 * stub server's records.
 */
package com.zendania.naadanchords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.amplifyframework.auth.AuthUserAttribute;
import com.amplifyframework.auth.AuthUserAttributeKey;
import com.amplifyframework.core.Amplify;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zendania.naadanchords.model.Comment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;

import stub.api.ApiServer;

/** The saved post screen's own rating, comments, sign-in state and auto-scroll; post 101 is saved first. */
@RunWith(RobolectricTestRunner.class)
public class SavedPostDetailTest {

    private ApiServer server;

    @Before
    public void setUp() {
        server = TestSupport.server();
        // Both users are signed up on every run; the error callback does nothing, so a user
        // already registered by an earlier test does not break setUp.
        for (String user : new String[]{"asha", "anil"}) {
            // Each user gets a picture attribute pointing at a per-user image on the stub server.
            Amplify.Auth.signUp(user, "secret1",
                    List.of(new AuthUserAttribute(AuthUserAttributeKey.picture(), "http://127.0.0.1:8765/images/" + user + ".png")),
                    done -> { }, alreadyThere -> { });
        }
        // Signing out after sign-up means tests start with no session unless openSaved signs
        // someone in.
        Amplify.Auth.signOut(done -> { });
        MainActivity.isAdFree = true; // saving is for subscribers
        Intent post = new Intent(RuntimeEnvironment.getApplication(), PostDetailActivity.class)
                .putExtra("postId", "101").putExtra("title", "Mazha Peyyum Raavil");
        // The post is saved through the save menu item of a live detail screen, the same path a
        // user takes.
        shadowOf(Robolectric.buildActivity(PostDetailActivity.class, post).setup().get()).clickMenuItem(R.id.save_post);
        // The saved file is named from the post id's String.hashCode plus .ser, inside the app's
        // private imageDir directory.
        File saved = new File(RuntimeEnvironment.getApplication().getDir("imageDir", Context.MODE_PRIVATE), "101".hashCode() + ".ser");
        // Saving finishes outside the test thread, so setUp blocks until the file exists.
        TestSupport.waitFor(saved::exists);
        // Cleared so tests see a non-subscriber unless they set the flag themselves.
        MainActivity.isAdFree = false;
    }

    @After
    public void tearDown() {
        // Signing out after each test stops a session opened by openSaved from reaching the next
        // test.
        Amplify.Auth.signOut(done -> { });
        MainActivity.isAdFree = false;
    }

    /**
     * Holds the latest controller, so the scroll test can pause, stop and destroy the same
     * activity it clicked.
     */
    private static ActivityController<SavedPostDetail> opened;

    /** Opens the saved post as the saved tab does, its page finished. */
    private static SavedPostDetail openSaved(String user) {
        // null leaves the session untouched, so a user signed in by an earlier openSaved call
        // stays signed in.
        if (user != null) {
            Amplify.Auth.signIn(user, "secret1", done -> { }, error -> { });
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SavedPostDetail.class)
                .putExtra("postId", "101").putExtra("title", "Mazha Peyyum Raavil");
        opened = Robolectric.buildActivity(SavedPostDetail.class, intent).setup().visible();
        SavedPostDetail screen = opened.get();
        // Robolectric's WebView never finishes loading by itself, so the client's callback is
        // invoked directly.
        shadowOf(screen.webView).getWebViewClient().onPageFinished(screen.webView, null);
        return screen;
    }

    private static boolean filled(ImageView star) {
        // A star counts as filled when its drawable was created from ic_star_filled.
        return shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.ic_star_filled;
    }

    private JsonObject serverComment(String content) {
        // Searches post 101's server comments by exact content; returns null when none matches, as
        // after a delete.
        for (JsonElement e : server.comments("101")) {
            if (content.equals(e.getAsJsonObject().get("content").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void ratingIsStoredDrawnAgainClearedAndRefusedOnOwnPost() {
        SavedPostDetail screen = openSaved("asha");
        screen.star4.performClick();
        assertTrue(filled(screen.star4) && !filled(screen.star5)); // drawn before the server answers
        // The server keeps ratings per user name, so the first user's entry must become 4.
        TestSupport.waitFor(() -> Integer.valueOf(4).equals(server.ratings("101").get("asha")));

        // Opening without a user keeps the first user's session, so the stored rating of 4 is
        // fetched and drawn again.
        SavedPostDetail again = openSaved(null);
        TestSupport.waitFor(() -> filled(again.star4) && !filled(again.star5));
        TestSupport.idleFor(300); // the session is read on create and on resume: both fetches answered
        // Clearing removes that user's rating from the server and unfills the stars.
        again.ratingClearButton.performClick();
        TestSupport.waitFor(() -> server.ratings("101").isEmpty());
        assertFalse(filled(again.star1));

        SavedPostDetail own = openSaved("anil");
        // The test treats the second user as the post's own author, so the screen shows the
        // own-post message instead of accepting a rating.
        assertEquals(own.getString(R.string.rating_own_post_message), own.ratingMessage.getText().toString());
        own.star5.performClick();
        // A star click by the author repeats the message as a toast; after idling, nothing is
        // stored and the star stays empty.
        assertEquals(own.getString(R.string.rating_own_post_message), ShadowToast.getTextOfLatestToast());
        TestSupport.idleFor(300);
        assertTrue(server.ratings("101").isEmpty());
        assertFalse(filled(own.star5));
    }

    @Test
    public void commentIsPostedRepliedToEditedLikedAndDeleted() {
        SavedPostDetail screen = openSaved("asha");
        // The stub server starts with three comments on post 101.
        TestSupport.waitFor(() -> screen.commentsAdapter.getItemCount() == 3);

        // Typing reveals the composer actions, and cancel hides them again.
        screen.commentInput.setText("draft");
        assertEquals(View.VISIBLE, screen.composerActions.getVisibility());
        screen.cancelCommentButton.performClick();
        assertEquals(View.GONE, screen.composerActions.getVisibility());

        // Input of only whitespace is rejected with a toast.
        screen.commentInput.setText("   ");
        screen.submitCommentButton.performClick();
        assertEquals(screen.getString(R.string.comment_empty_message), ShadowToast.getTextOfLatestToast());

        screen.commentInput.setText("Great song");
        screen.submitCommentButton.performClick();
        TestSupport.waitFor(() -> screen.commentsAdapter.getItemCount() == 4);
        // After posting, the count is 4 both in the adapter and in the title.
        assertEquals("COMMENTS (4)", screen.commentsTitle.getText().toString());
        // The test takes the new comment from index 2 of screen.comments; the reply, edit and
        // delete below all act on this object.
        Comment mine = screen.comments.get(2);

        // A reply raises the adapter count to 5 and is stored in the parent comment's repliesList
        // on the server.
        screen.onReplyComment(mine, "Thanks!");
        TestSupport.waitFor(() -> screen.commentsAdapter.getItemCount() == 5);
        assertEquals("Thanks!", serverComment("Great song").getAsJsonArray("repliesList")
                .get(0).getAsJsonObject().get("content").getAsString());

        screen.onEditComment(mine, "Great song, thanks");
        // The edit is checked both on the server and in adapter row 3.
        TestSupport.waitFor(() -> serverComment("Great song, thanks") != null
                && "Great song, thanks".equals(screen.commentsAdapter.items.get(3).getContent()));

        // Liking the first comment takes its likesList on the server from one entry to two.
        screen.onToggleLike(screen.comments.get(0));
        TestSupport.waitFor(() -> serverComment("Lovely chords, thanks!").getAsJsonArray("likesList").size() == 2);

        // Deleting the comment drops both it and its reply, taking the count from 5 back to 3.
        screen.onDeleteComment(mine);
        TestSupport.waitFor(() -> screen.commentsAdapter.getItemCount() == 3);
        assertNull(serverComment("Great song, thanks"));
    }

    @Test
    public void signedOutNonSubscriberIsSentToLoginAndToGetPremium() {
        SavedPostDetail screen = openSaved(null);
        // Signed out, a star click shows the login toast, starts LoginActivity and leaves the star
        // empty.
        screen.star3.performClick();
        assertEquals(screen.getString(R.string.login_required_rate), ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(filled(screen.star3));

        // Without a subscription the scroll label is hidden, and getAutoscroll opens GetPremium
        // with this screen's name as the source and a dedicated title.
        assertEquals(View.GONE, screen.scrollLabel.getVisibility());
        screen.findViewById(R.id.getAutoscroll).performClick();
        next = shadowOf(screen).getNextStartedActivity();
        assertEquals(GetPremium.class.getName(), next.getComponent().getClassName());
        assertEquals("SavedPostDetail", next.getStringExtra("source"));
        assertEquals(screen.getString(R.string.detail_autoscroll_premium), next.getStringExtra("title"));
    }

    @Test
    public void adFreeUserScrollsTheSongAutomatically() {
        // Set before opening, so the subscriber controls are built and getAutoscroll is hidden.
        MainActivity.isAdFree = true;
        SavedPostDetail screen = openSaved(null);
        assertEquals(View.GONE, screen.findViewById(R.id.getAutoscroll).getVisibility());
        ((View) screen.webView.getParent()).setPadding(0, 0, 0, 20000); // a long song
        // Idling lets the larger padding take effect, so the container has room to scroll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        screen.findViewById(R.id.scrollDown).performClick();
        screen.findViewById(R.id.scrollDown).performClick();
        // autoScrollLevel rises by one per scrollDown click, so two clicks give 2 and the label
        // "Scroll 2".
        assertEquals(2, screen.autoScrollLevel);
        assertEquals("Scroll 2", screen.scrollLabel.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        int scrolled = screen.scrollContainer.getScrollY();
        assertTrue(scrolled > 0);

        screen.findViewById(R.id.scrollUp).performClick();
        screen.findViewById(R.id.scrollUp).performClick();
        assertEquals("Scroll", screen.scrollLabel.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // Back at level zero, the offset must stay where it was.
        assertEquals(scrolled, screen.scrollContainer.getScrollY());

        screen.findViewById(R.id.scrollDown).performClick();
        // Destroying through the stored controller must leave no scrollRunnable pending on
        // scrollHandler.
        opened.pause().stop().destroy();
        assertFalse(screen.scrollHandler.hasCallbacks(screen.scrollRunnable));
    }
}
