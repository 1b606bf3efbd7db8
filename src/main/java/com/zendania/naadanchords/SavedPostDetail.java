/*
 * Shows a song post that was saved to the device, from a JSON file in the app's private "imageDir"
 * directory keyed by the post id's hash, rendered as HTML in a WebView. Around the page it runs
 * transpose and auto-scroll controls, a five-star rating bar and a threaded comments list.
 * onCreate reads the file, wires every control to a DetailClickListener with its own code, and
 * starts the Amplify auth session check and the comment load. Results come back through callback
 * objects that read and update this activity's public fields. The login flag, username and author
 * name decide what the rating and comment controls show. If the file cannot be read, the saved
 * record is removed and the activity closes.
 */
package com.zendania.naadanchords;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewAssetLoader;
import androidx.webkit.WebViewFeature;

import com.zendania.naadanchords.model.Comment;
import com.zendania.naadanchords.model.PostDetail;
import com.zendania.naadanchords.model.SavedPost;
import com.amplifyframework.auth.AuthUserAttribute;
import com.amplifyframework.auth.AuthUserAttributeKey;
import com.amplifyframework.core.Amplify;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.ads.AdBanner;
import app.storage.SongManager;

import unnamed.AdErrorCallback;
import unnamed.AuthErrorCallback;
import unnamed.AuthSessionCallback;
import unnamed.AutoScrollTask;
import unnamed.CommentActionListener;
import unnamed.CommentFocusListener;
import unnamed.CommentService;
import unnamed.CommentTextWatcher;
import unnamed.CommentUpdateCallback;
import unnamed.CommentsAdapter;
import unnamed.CommentsResultCallback;
import unnamed.DetailClickListener;
import unnamed.DetailResultCallback;
import unnamed.LikeResultCallback;
import unnamed.LikesAdapter;
import unnamed.PostPageBuilder;
import unnamed.RatingFetchCallback;
import unnamed.RatingService;
import unnamed.RatingSubmitCallback;
import unnamed.ReplyResultCallback;
import unnamed.SavedPostWebClient;
import unnamed.WebAppInterface;

public class SavedPostDetail extends AppCompatActivity implements CommentActionListener {
    public static final int NO_FLAGS = 0;
    public WebView webView;
    public AdBanner adManager;
    public WebViewAssetLoader assetLoader;
    public String title;
    public NestedScrollView scrollContainer;
    public LinearLayout chordControls;
    /**
     * Transpose step count; starts at zero and is not changed by any method in this class.
     */
    public int transposeLevel = 0;
    /** The page as first built, which every transpose shifts anew. */
    public String pageHtml;
    /**
     * Auto-scroll speed, kept in the range 0 to 5 by adjustScrollSpeed; 0 means scrolling is
     * stopped.
     */
    public int autoScrollLevel = 0;
    /**
     * Created lazily on the main looper the first time auto-scroll is switched on, then reused.
     */
    public Handler scrollHandler;
    public AutoScrollTask scrollRunnable;
    public TextView scrollLabel;
    public TextView transposeLabel;
    public String postId;

    // Rating UI fields
    public RatingService ratingManager;
    public View ratePostSection;
    public ImageView star1, star2, star3, star4, star5;
    public Button ratingClearButton;
    public TextView ratingMessage;

    
    public String authorName;
    /**
     * The rating shown in the stars; 0 means no rating, which updateStars draws as five empty
     * stars.
     */
    public int userRating = 0;
    /**
     * Starts false, so rating, avatar and comment logic all treat the user as logged out until
     * this is set true.
     */
    public boolean isLoggedIn = false;

    // Comments UI fields
    public View commentsSection;
    public TextView commentsTitle;
    public ImageView avatarImage;
    public EditText commentInput;
    public View composerActions;
    public Button cancelCommentButton;
    public Button submitCommentButton;
    public ProgressBar commentsLoading;
    public TextView emptyStateView;
    public View commentsErrorLayout;
    public Button retryButton;

    // Comments RecyclerView
    public RecyclerView commentsList;
    public CommentsAdapter commentsAdapter;

    // Comments state
    public CommentService commentService;
    /**
     * Top-level comment tree; updateCommentCount flattens it into the adapter's rows.
     */
    public List<Comment> comments = new ArrayList<>();
    public String currentUsername;
    public String currentDisplayName;
    public String avatarUrl;

    /**
     * Fills the first `rating` stars and empties the rest, then picks the message state; e.g.
     * rating 3 fills star1 to star3 and empties star4 and star5. Missing star views are skipped.
     */
    public final void updateStars(int rating) {
        ImageView[] stars = {star1, star2, star3, star4, star5};
        
        for (int i = 0; i < stars.length; i++) {
            if (stars[i] != null) {
                if (i < rating) {
                    stars[i].setImageResource(R.drawable.ic_star_filled);
                } else {
                    stars[i].setImageResource(R.drawable.ic_star_empty);
                }
            }
        }

        // Show/hide controls and message based on state
        boolean isOwnPost = authorName != null 
                && currentUsername != null 
                && currentUsername.equalsIgnoreCase(authorName);

        // A logged-in user's own rating takes priority over the own-post check, so an author who
        // somehow has a rating still sees the clear button.
        if (rating > 0 && isLoggedIn) {
            // User has rated - show clear button and rating message
            if (ratingClearButton != null) {
                ratingClearButton.setVisibility(View.VISIBLE);
            }
            if (ratingMessage != null) {
                ratingMessage.setVisibility(View.VISIBLE);
                ratingMessage.setText(R.string.rating_submitted_message);
            }
        } else if (isOwnPost) {
            // User owns this post - hide clear button and show own post message
            if (ratingClearButton != null) {
                ratingClearButton.setVisibility(View.GONE);
            }
            if (ratingMessage != null) {
                ratingMessage.setVisibility(View.VISIBLE);
                ratingMessage.setText(R.string.rating_own_post_message);
            }
        } else {
            // User hasn't rated and it's not their post - hide both
            if (ratingClearButton != null) {
                ratingClearButton.setVisibility(View.GONE);
            }
            if (ratingMessage != null) {
                ratingMessage.setVisibility(View.GONE);
            }
        }
    }
    public final void ratePost(int rating) {
        // Check if user is logged in
        if (!isLoggedIn) {
            // Logged-out users are sent to the login screen instead of rating; onResume re-checks
            // the session when they come back.
            Toast.makeText(this, R.string.login_required_rate, Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(SavedPostDetail.this, LoginActivity.class);
            startActivity(intent);
            return;
        }

        // Check if user is the post author
        if (currentUsername != null && authorName != null && currentUsername.equalsIgnoreCase(authorName)) {
            Toast.makeText(this, R.string.rating_own_post_message, Toast.LENGTH_SHORT).show();
            return;
        }

        // The stars update at once, before the backend answers; RatingSubmitCallback receives the
        // result.
        userRating = rating;
        updateStars(rating);

        // Submit rating to backend
        ratingManager.submitRating(postId, rating, new RatingSubmitCallback(12, this));
    }

    /**
     * Each star gets its own listener code (3 to 7 for star1 to star5) and the clear button gets
     * 9, so one listener class can tell the clicks apart.
     */
    private void setupStarRatingListeners() {
        if (star1 != null) {
            star1.setOnClickListener(new DetailClickListener(this, 3));
        }
        if (star2 != null) {
            star2.setOnClickListener(new DetailClickListener(this, 4));
        }
        if (star3 != null) {
            star3.setOnClickListener(new DetailClickListener(this, 5));
        }
        if (star4 != null) {
            star4.setOnClickListener(new DetailClickListener(this, 6));
        }
        if (star5 != null) {
            star5.setOnClickListener(new DetailClickListener(this, 7));
        }
        if (ratingClearButton != null) {
            ratingClearButton.setOnClickListener(new DetailClickListener(this, 9));
        }
    }

    /**
     * Sets the title count from the whole tree, then rebuilds the adapter rows from the flattened
     * tree, or from an empty list when there are no comments.
     */
    public final void updateCommentCount() {
        int count = Comment.getTotalCommentsCount(comments);
        if (commentsTitle != null) {
            commentsTitle.setText("COMMENTS (" + count + ")");
        }

        // Show empty state if no comments, otherwise update adapter
        if (comments.isEmpty()) {
            if (emptyStateView != null) {
                emptyStateView.setVisibility(View.VISIBLE);
            }
            // Clear adapter
            if (commentsAdapter != null) {
                // The adapter still gets a freshly flattened empty list, so comments deleted
                // earlier do not stay on screen.
                commentsAdapter.items = Comment.flattenCommentsTree(new ArrayList<>(), 1);
                commentsAdapter.refresh();
            }
        } else {
            if (emptyStateView != null) {
                emptyStateView.setVisibility(View.GONE);
            }
            // Flatten tree structure for RecyclerView
            if (commentsAdapter != null) {
                commentsAdapter.items = Comment.flattenCommentsTree(comments, 1);
                commentsAdapter.refresh();
            }
        }
    }

    /**
     * Does nothing until both postId and the service exist; onCreate calls it only after both are
     * set.
     */
    public final void loadComments() {
        if (postId == null || commentService == null) {
            return;
        }

        // Show loading state
        if (commentsLoading != null) {
            commentsLoading.setVisibility(View.VISIBLE);
        }
        if (emptyStateView != null) {
            emptyStateView.setVisibility(View.GONE);
        }
        if (commentsErrorLayout != null) {
            commentsErrorLayout.setVisibility(View.GONE);
        }

        // The loading, empty and error views are reset first; CommentsResultCallback takes the
        // response and decides the final state.
        commentService.fetchComments(postId, new CommentsResultCallback(14, this));
    }

    /**
     * Shows the remote avatar only when logged in with a known address; otherwise, or while
     * loading or on failure, it shows the default user-circle drawable.
     */
    public final void loadAvatar() {
        if (avatarImage == null) {
            return;
        }

        if (isLoggedIn && avatarUrl != null) {
            Glide.with(this)
                    .load(avatarUrl)
                    .apply(RequestOptions.circleCropTransform())
                    .placeholder(R.drawable.ic_user_circle)
                    .error(R.drawable.ic_user_circle)
                    .into(avatarImage);
        } else {
            avatarImage.setImageResource(R.drawable.ic_user_circle);
        }
    }

    /**
     * Turns the auth user's attributes into the current identity, then pushes it to the comments
     * adapter, refreshes the avatar and fetches this user's rating.
     */
    public final void applyUserAttributes(String username, List<AuthUserAttribute> attributes) {
        String preferredUsername = null;
        String name = null;
        String picture = null;

        // If an attribute key repeats, the last value wins.
        for (AuthUserAttribute attribute : attributes) {
            AuthUserAttributeKey key = attribute.getKey();
            if (key.equals(AuthUserAttributeKey.preferredUsername())) {
                preferredUsername = attribute.getValue();
            } else if (key.equals(AuthUserAttributeKey.name())) {
                name = attribute.getValue();
            } else if (key.equals(AuthUserAttributeKey.picture())) {
                picture = attribute.getValue();
            }
        }

        // The preferred username overrides the login username; e.g. login "u1" with preferred
        // "singer" makes currentUsername "singer".
        currentUsername = preferredUsername != null ? preferredUsername : username;
        // The display name falls back to the resolved username, so with no name attribute "singer"
        // is shown.
        currentDisplayName = name != null ? name : currentUsername;

        // Check if picture field is empty or has "null" string - fallback to default avatar path
        boolean shouldFallbackToPath = (picture == null || picture.equals("null") || picture.isEmpty());
        
        // An absent, empty or literal "null" picture falls back to a fixed avatar address ending
        // in the username plus ".png"; with no username avatarUrl stays as that picture value.
        if (shouldFallbackToPath && currentUsername != null) {
            // Fallback to default avatar path based on username
            avatarUrl = "https://s3.ap-south-1.amazonaws.com/example-avatars/public/" 
                       + currentUsername + ".png";
        } else {
            // Use the actual picture value
            avatarUrl = picture;
        }

        // Update adapter with new user state
        if (commentsAdapter != null) {
            // The adapter keeps its own copy of the identity, so it must be refreshed here
            // whenever login state changes.
            commentsAdapter.signedIn = isLoggedIn;
            commentsAdapter.currentUsername = currentUsername;
            commentsAdapter.avatarUrl = avatarUrl;
            commentsAdapter.refresh();
        }

        loadAvatar();

        // Load user rating for this post if logged in
        if (postId != null && ratingManager != null && isLoggedIn) {
            // The rating is fetched only for a logged-in user with a known post;
            // RatingFetchCallback handles the result.
            ratingManager.fetchUserRating(postId, new RatingFetchCallback(13, this));
        }
    }

    /**
     * Focus, click and text-change listeners on the input, plus cancel (code 14) and submit (code
     * 1), drive the comment composer; each view is skipped if absent from the layout.
     */
    private void setupCommentInput() {
        if (commentInput != null) {
            commentInput.setOnFocusChangeListener(new CommentFocusListener(3, this));

            commentInput.setOnClickListener(new DetailClickListener(this, 13));

            commentInput.addTextChangedListener(new CommentTextWatcher(2, this));
        }

        // Cancel button handler
        if (cancelCommentButton != null) {
            cancelCommentButton.setOnClickListener(new DetailClickListener(this, 14));
        }

        // Submit button handler
        if (submitCommentButton != null) {
            submitCommentButton.setOnClickListener(new DetailClickListener(this, 1));
        }
    }

    public final String getAccentColorHex() {
        // Drops the alpha byte and prints the color as six hex digits; e.g. 0xFF2196F3 becomes
        // "#2196F3", for use in HTML font tags.
        return String.format("#%06X", (0xFFFFFF & getApplicationContext().getColor(R.color.colorAccent)));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_saved_post_detail);
        adManager = new AdBanner(this);
        TemplateView template = findViewById(R.id.native_ad_template);
        // Ad-free users never see the ad slot. Others get an INVISIBLE template, which keeps its
        // layout space while the native ad loads, and the callbacks take it from there.
        if (MainActivity.isAdFree) {
            template.setVisibility(View.GONE);
        } else {
            template.setVisibility(View.INVISIBLE);
            adManager.loadNativeAd(new DetailResultCallback(SavedPostDetail.this, template, 3, false),
                    new AdErrorCallback(template, 1));
        }

        // "/assets/" and "/res/" are each served by a local handler of the content loader.
        assetLoader = new WebViewAssetLoader.Builder()
                .addPathHandler("/assets/", new WebViewAssetLoader.AssetsPathHandler(this))
                .addPathHandler("/res/", new WebViewAssetLoader.ResourcesPathHandler(this))
                .build();

        final ProgressBar progressBar = findViewById(R.id.progressBarSavedPost);

        chordControls = findViewById(R.id.chordControls);

        progressBar.setVisibility(View.VISIBLE);

        transposeLabel = findViewById(R.id.transposeLabel);
        scrollLabel = findViewById(R.id.scrollLabel);

        Intent i = getIntent();
        // A missing "title" extra would make the replace calls fail, so callers must always send
        // it.
        title = i.getStringExtra("title");
        // Turns the HTML entities for the en dash and right single quote into plain "-" and "'".
        title = title.replace("&#8211;", "-");
        title = title.replace("&#8217;", "'");
        // The title bar is left empty; the title is kept in a field for the delete record.
        setTitle("");

        String url = i.getStringExtra("url");
        postId = i.getStringExtra("postId");
        String fileName = i.getStringExtra("fileURL");

        // Initialize WebView (already declared as field)
        webView = findViewById(R.id.saved_post_webview);
        
        // Initialize NestedScrollView
        scrollContainer = findViewById(R.id.container_scroll);

        // Initialize rating UI
        ratingManager = RatingService.getInstance(this);
        ratePostSection = findViewById(R.id.rate_post_section);
        // Either of two layout ids may hold the section; the second is tried when the first is
        // absent.
        if (ratePostSection == null) {
            ratePostSection = findViewById(R.id.layoutRatePostSection);
        }
        if (ratePostSection != null) {
            ratePostSection.setVisibility(View.GONE);
        }

        star1 = findViewById(R.id.ivStar1);
        star2 = findViewById(R.id.ivStar2);
        star3 = findViewById(R.id.ivStar3);
        star4 = findViewById(R.id.ivStar4);
        star5 = findViewById(R.id.ivStar5);
        ratingClearButton = findViewById(R.id.btnRatingClear);
        ratingMessage = findViewById(R.id.tvRatingMessage);

        setupStarRatingListeners();

        // Initialize comment service
        commentService = CommentService.getInstance(this);

        // Initialize comments UI
        commentsSection = findViewById(R.id.comments_section);
        if (commentsSection == null) {
            commentsSection = findViewById(R.id.layoutCommentsSection);
        }
        if (commentsSection != null) {
            commentsSection.setVisibility(View.GONE);
        }

        commentsTitle = findViewById(R.id.tvCommentsTitle);
        avatarImage = findViewById(R.id.ivCurrentUserAvatar);
        commentInput = findViewById(R.id.etNewComment);
        composerActions = findViewById(R.id.layoutComposerActions);
        cancelCommentButton = findViewById(R.id.btnCancelComment);
        submitCommentButton = findViewById(R.id.btnSubmitComment);
        commentsLoading = findViewById(R.id.pbCommentsLoading);
        emptyStateView = findViewById(R.id.tvEmptyState);
        commentsErrorLayout = findViewById(R.id.layoutCommentsError);
        retryButton = findViewById(R.id.btnCommentsRetry);

        // Initialize comments RecyclerView
        commentsList = findViewById(R.id.rvComments);
        if (commentsList != null) {
            // The adapter is created only when the list view exists, so every later adapter use
            // checks it for null.
            commentsAdapter = new CommentsAdapter(this, this);
            commentsList.setLayoutManager(new LinearLayoutManager(this));
            commentsList.setAdapter(commentsAdapter);
        }

        setupCommentInput();

        // Retry button handler
        if (retryButton != null) {
            // Retry uses code 2 on the shared click listener.
            retryButton.setOnClickListener(new DetailClickListener(this, 2));
        }

        // Check authentication state
        Amplify.Auth.fetchAuthSession(new AuthSessionCallback(this, 2), new AuthErrorCallback(8));

        // Load comments
        loadComments();

        // Transpose and scroll buttons use codes 0, 8, 10, 11 and 12, so those views must exist in
        // this layout.
        findViewById(R.id.transposeDown).setOnClickListener(new DetailClickListener(this, 0));

        findViewById(R.id.transposeUp).setOnClickListener(new DetailClickListener(this, 8));

        findViewById(R.id.scrollDown).setOnClickListener(new DetailClickListener(this, 10));
        findViewById(R.id.scrollUp).setOnClickListener(new DetailClickListener(this, 11));
        findViewById(R.id.getAutoscroll).setOnClickListener(new DetailClickListener(this, 12));
        // Manual scroll-speed controls are shown only to ad-free users; everyone else sees the
        // getAutoscroll button in their place.
        if (!MainActivity.isAdFree) {
            findViewById(R.id.getAutoscroll).setVisibility(View.VISIBLE);
            findViewById(R.id.scrollLabel).setVisibility(View.GONE);
            findViewById(R.id.scrollDown).setVisibility(View.GONE);
            findViewById(R.id.scrollUp).setVisibility(View.GONE);
        } else {
            findViewById(R.id.getAutoscroll).setVisibility(View.GONE);
            findViewById(R.id.scrollLabel).setVisibility(View.VISIBLE);
            findViewById(R.id.scrollDown).setVisibility(View.VISIBLE);
            findViewById(R.id.scrollUp).setVisibility(View.VISIBLE);
        }
        
        if (webView != null) {
            WebChromeClient webChromeClient = new WebChromeClient();
            webView.setWebChromeClient(webChromeClient);
        }

        if (ratePostSection != null) {
            ratePostSection.setVisibility(View.GONE);
        }

        if (commentsSection != null) {
            commentsSection.setVisibility(View.GONE);
        }

        // Stays null when the file is missing, empty or unreadable, which sends the code to the
        // removal branch below.
        PostDetail postDetailFileObj = null;
        File imageDir = new ContextWrapper(getApplicationContext()).getDir("imageDir", Context.MODE_PRIVATE);
        try {
            // The cache name is the post id's hashCode plus ".ser", so postId must be present in
            // the intent.
            File cachedFile = new File(imageDir, postId.hashCode() + ".ser");
            if (cachedFile.exists()) {
                try (FileInputStream inputStream = new FileInputStream(cachedFile)) {
                    // The buffer is sized to the file length and filled by one read; only the
                    // bytes actually read are decoded as UTF-8.
                    byte[] buffer = new byte[(int) cachedFile.length()];
                    int bytesRead = inputStream.read(buffer);
                    if (bytesRead != -1) {
                        String jsonString = new String(buffer, 0, bytesRead, StandardCharsets.UTF_8);
                        postDetailFileObj = new Gson().fromJson(jsonString, TypeToken.get(PostDetail.class));
                    } else {
                        postDetailFileObj = null;
                    }
                }
            } else {
                postDetailFileObj = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (postDetailFileObj != null) {
            authorName = postDetailFileObj.getUserName();
            // Draws the stars and message once the author name is known; userRating is still 0
            // here.
            updateStars(userRating);
            ConnectivityManager cm =
                    (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            boolean isConnected = activeNetwork != null &&
                    activeNetwork.isConnectedOrConnecting();

            // Offline, the YouTube id and author picture are cleared so the built page does not
            // try to load that remote media.
            if (!isConnected) {
                postDetailFileObj.setYoutubeId(null);
                postDetailFileObj.setAuthorPicture(null);
            }

            // The page builder takes the post and the connectivity flag and returns a full HTML
            // document.
            pageHtml = new PostPageBuilder(postDetailFileObj, isConnected).build();

            // Scripts on the page can call into this activity through the JavaScript object named
            // "Interface".
            webView.addJavascriptInterface(new WebAppInterface(this), "Interface");
            // The HTML is loaded with a fixed site base URL, so relative links in the page resolve
            // against it.
            webView.loadDataWithBaseURL("https://www.songsite.example/", pageHtml, "text/html", "utf-8", null);

            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setDatabaseEnabled(true);
            // Local files are not reachable from the page; JavaScript, DOM storage and database
            // stay on for its scripts.
            webView.getSettings().setAllowFileAccess(false);
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            
            // Handle dark mode
            try {
                // Force-dark is applied only when the app is in night mode.
                int nightModeFlags = getResources().getConfiguration().uiMode & 
                        android.content.res.Configuration.UI_MODE_NIGHT_MASK;
                if (nightModeFlags == android.content.res.Configuration.UI_MODE_NIGHT_YES) {
                    // Enable dark mode for WebView
                    if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
                        WebSettings settings = webView.getSettings();
                        WebSettingsCompat.setForceDark(settings, WebSettingsCompat.FORCE_DARK_ON);
                    }
                    if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK_STRATEGY)) {
                        WebSettings settings = webView.getSettings();
                        WebSettingsCompat.setForceDarkStrategy(settings, WebSettingsCompat.DARK_STRATEGY_PREFER_WEB_THEME_OVER_USER_AGENT_DARKENING);
                    }
                }
                // Alpha 1 out of 255 makes the WebView background almost fully transparent, so the
                // activity's background shows behind the page; this runs in both modes.
                webView.setBackgroundColor(Color.argb(1, 0, 0, 0));
            } catch (Exception e) {
                // Ignore if dark mode APIs are not available
            }

            // Set WebViewClient
            webView.setWebViewClient(new SavedPostWebClient(this, progressBar));
        } else {
            // When the cache cannot be read, the user is told, the saved record is removed with
            // flag true, and the activity closes.
            Toast.makeText(getApplicationContext(), "Error reading file. Please save again.", Toast.LENGTH_LONG).show();
            SavedPost savedPost = new SavedPost();
            savedPost.setPostId(postId);
            savedPost.setTitle(title);
            SongManager savedPostORM = new SongManager(this, savedPost);
            savedPostORM.deleteSong(true);
            finish();
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.saved_menu_detail, menu);
        return true;
    }

    /**
     * Delete removes the saved post with flag false, then still passes the item to the superclass.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.delete_post) {

            SavedPost savedPost = new SavedPost();
            savedPost.setPostId(postId);
            savedPost.setTitle(title);
            SongManager savedPostORM = new SongManager(this, savedPost);
            savedPostORM.deleteSong(false);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Increasing wraps from 5 back to 0, so a sixth press stops scrolling; decreasing stops at 0.
     * E.g. level 5 plus one gives (5 + 1) % 6 = 0.
     */
    public final void adjustScrollSpeed(boolean increase) {
        if (increase) {
            autoScrollLevel = (autoScrollLevel + 1) % 6;
        } else {
            if (autoScrollLevel > 0) {
                autoScrollLevel--; // Decrement only if greater than 0
            }
        }

        // Any pending scroll task is removed first, so one task runs at most.
        if (scrollHandler != null && scrollRunnable != null) {
            scrollHandler.removeCallbacks(scrollRunnable);
        }

        if (autoScrollLevel != 0) {
            if (scrollHandler == null) {
                scrollHandler = new Handler(Looper.getMainLooper());
            }
            // A fresh task replaces the old one at every level change, including when scrolling
            // stops.
            scrollRunnable = new AutoScrollTask(16, this);
            scrollHandler.post(scrollRunnable);
        }

        String sLabel = getResources().getString(R.string.scroll);
        // A nonzero level shows as an accent-colored superscript after the label, e.g. "Scroll"
        // with a raised 3.
        if (autoScrollLevel != 0) {
            sLabel += "<sup><font color='" + getAccentColorHex() + "'> " + Integer.toString(autoScrollLevel) + "</font></sup>";
        }
        scrollLabel.setText(Html.fromHtml(sLabel));
    }

    @Override
    protected void onDestroy() {
        // A closed screen stops its auto-scroll.
        if (scrollHandler != null && scrollRunnable != null) {
            scrollHandler.removeCallbacks(scrollRunnable);
        }
        super.onDestroy();
    }

    /**
     * Runs again after onCreate and when the user returns from the login screen, so the logged-in
     * state picks up a new login.
     */
    @Override
    public final void onResume() {
        super.onResume();
        // Re-check authentication state
        Amplify.Auth.fetchAuthSession(new AuthSessionCallback(this, 2), new AuthErrorCallback(8));
    }

    /**
     * The edit goes to the server; CommentUpdateCallback gets both the comment and the new text to
     * apply the change.
     */
    @Override
    public final void onEditComment(Comment comment, String newContent) {
        commentService.editComment(comment.getCommentId(), newContent,
                new CommentUpdateCallback(12, this, newContent, comment));
    }

    @Override
    public final void onShowLikes(Comment comment) {
        // With no likes there is nothing to list, so no dialog opens.
        if (comment.getLikesList() == null || comment.getLikesList().isEmpty()) {
            return;
        }

        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_likes_list, null);
        RecyclerView rv = dialogView.findViewById(R.id.rvLikesUsers);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(new LikesAdapter(this, comment.getLikesList()));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        builder.setPositiveButton(R.string.close, null);
        builder.create().show();
    }

    @Override
    public final void onToggleLike(Comment comment) {
        // The like is toggled locally and the list redrawn before the server call, so the UI does
        // not wait on the network.
        comment.toggleLike(currentUsername, currentDisplayName);
        if (commentsAdapter != null) {
            commentsAdapter.refresh();
        }
        LikeResultCallback updateCallback = new LikeResultCallback(16);
        commentService.likeComment(comment.getCommentId(), updateCallback);
    }

    /**
     * Called by the adapter for comment actions that need a login; it shows a toast and opens the
     * login screen.
     */
    @Override
    public final void onLoginRequired() {
        Toast.makeText(this, R.string.login_required_comment, Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(SavedPostDetail.this, LoginActivity.class);
        startActivity(intent);
    }

    /**
     * The reply is posted under this post and the parent comment's id; ReplyResultCallback keeps
     * the parent and text for the result.
     */
    @Override
    public final void onReplyComment(Comment comment, String replyContent) {
        commentService.replyToComment(postId, comment.getCommentId(), replyContent,
                new ReplyResultCallback(this, comment, replyContent, 11));
    }

    /**
     * The list is not changed here; the callback receives the deleted comment and handles the
     * result.
     */
    @Override
    public final void onDeleteComment(Comment comment) {
        commentService.deleteComment(comment.getCommentId(), new DetailResultCallback(this, comment, 4, false));
    }

}
