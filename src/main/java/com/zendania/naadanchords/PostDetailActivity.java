/*
 * Shows one post: it reads the post's metadata from the launching intent, loads the post body with
 * a network request, and renders it in a WebView that follows the app's night mode and routes
 * local asset paths through WebViewAssetLoader. Around the content it places a native ad, a
 * five-star rating row and a threaded comment section. All of these share the signed-in state,
 * currentUsername and the comments list. The auth session is read in onCreate and again in
 * onResume, and applyUserAttributes() then copies the user's details into the adapter, avatar and
 * rating row. Comment actions change the shared list and always re-render through
 * updateCommentCount(), while loadComments() replaces the whole list with a fresh fetch.
 */
package com.zendania.naadanchords;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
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

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zendania.naadanchords.analytics.Analytics;
import com.zendania.naadanchords.model.Comment;
import com.zendania.naadanchords.model.PostVisit;
import com.zendania.naadanchords.model.SavedPost;
import com.amplifyframework.auth.AuthUserAttribute;
import com.amplifyframework.auth.AuthUserAttributeKey;
import com.amplifyframework.core.Amplify;
import com.bumptech.glide.Glide;
import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;

import unnamed.ActivityErrorListener;
import unnamed.ActivityResponseListener;
import unnamed.ActivityRunnable;
import unnamed.ActivityTextWatcher;
import app.ads.AdBanner;
import unnamed.CommentActionListener;
import unnamed.CommentService;
import unnamed.CommentsAdapter;
import unnamed.CommentsCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AlertDialog;
import androidx.webkit.WebSettingsCompat;
import unnamed.FullscreenChromeClient;
import com.bumptech.glide.request.RequestOptions;
import com.android.volley.toolbox.JsonObjectRequest;
import unnamed.LikesAdapter;
import androidx.webkit.WebViewAssetLoader;
import com.android.volley.Request;
import app.requests.PostDetailRequest;
import app.storage.SongManager;
import unnamed.RatingCallback;
import unnamed.RatingService;
import com.zendania.naadanchords.volley.NetworkRequestQueue;
import unnamed.SimpleListener;
import com.android.volley.DefaultRetryPolicy;
import androidx.webkit.WebViewFeature;

/**
 * As the CommentActionListener, the callbacks below are where comment deletes, likes, replies and
 * edits go to the server and where their results are written back into the local list.
 */
public class PostDetailActivity extends AppCompatActivity implements CommentActionListener {

    public WebView webView;
    public String title;
    public String category, postId, authorName;
    public long createdAt, updatedAt;
    public float rating;
    public NetworkRequestQueue requestQueue;
    /**
     * scrollSteps is the auto-scroll level that adjustScrollSpeed() keeps in the range 0 to 5,
     * where 0 means auto-scroll is off.
     */
    public int scrollTicks = 0, scrollSteps = 0;
    public ProgressBar progressBar;
    public TextView scrollLabel, transposeLabel;
    public LinearLayout chordControls;
    public WebViewAssetLoader assetResolver;
    public AdBanner adLoader;
    public NestedScrollView scrollContainer;
    public Handler handler;
    /**
     * Kept so that adjustScrollSpeed() can remove the queued runnable before it posts a new one,
     * which stops two scroll loops from running at once.
     */
    public ActivityRunnable scrollRunnable;

    // Rating & Comments System variables
    public RatingService ratingService;
    public View rateSection;
    public ImageView star1, star2, star3, star4, star5;
    public Button clearRatingButton;
    public TextView ratingMessage;
    /**
     * Written by ratePost() just before a rating is submitted, and by applyUserAttributes() from
     * the rating the server has stored for this user.
     */
    public int pendingRating = 0;
    public String currentUsername;
    public String postAuthorId;

    public CommentService commentService;
    public View commentsSection;
    public TextView commentsTitle;
    public ImageView userAvatar;
    public EditText commentInput;
    public LinearLayout composerActions;
    public Button cancelCommentButton;
    public Button submitCommentButton;
    public ProgressBar commentsLoading;
    public TextView emptyState;
    public View commentsError;
    public Button retryCommentsButton;
    public RecyclerView commentsRecycler;
    public CommentsAdapter commentsAdapter;

    /**
     * Holds the top-level comments as fetched, with replies nested in each comment's reply list.
     * loadComments() replaces the whole list, while the reply and edit callbacks change it in place
     * and then call updateCommentCount().
     */
    public List<Comment> comments = new ArrayList<>();
    /**
     * Set from the auth session in onCreate and onResume, and forced to true by
     * applyUserAttributes(). It decides whether rating and commenting go ahead or send the user to
     * LoginActivity.
     */
    public boolean signedIn = false;
    public String avatarUrl;
    public String displayName;

    public static final int DEFAULT_VALUE = 0;

    /**
     * The order of steps matters here: every view and listener is set up before loadComments() and
     * loadPost() start their network loads, and postId is read before those calls because both use
     * it.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_detail);

        // The compat action bar can be null for some themes, so the up arrow is only enabled when
        // a bar exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Initialize AdLoader
        adLoader = new AdBanner(this);
        adLoader.initialize();

        TemplateView template = this.findViewById(R.id.native_ad_template);
        // The static MainActivity.isAdFree flag decides whether an ad is requested at all.
        if (MainActivity.isAdFree) {
            // For ad-free users, hide the placeholder completely
            template.setVisibility(View.GONE);
        } else {
            // For non-ad-free users, initially hide the template
            // (it is shown once the ad loads)
            template.setVisibility(View.INVISIBLE);
            // INVISIBLE, unlike GONE, keeps the template's layout space, so a successful load only
            // has to flip the visibility. A failed load switches to GONE so that the space is
            // released.
            adLoader.loadNativeAd(nativeAd -> {
                        template.setVisibility(View.VISIBLE); // Make ad visible
                        template.setStyles(new NativeTemplateStyle.Builder().build());
                        template.setNativeAd(nativeAd);
                    },
                    error -> {
                        template.setVisibility(View.GONE);  // Completely hide ad if error
                    }
            );
        }

        // Routes URL path prefixes to local handlers, one for "/assets/" and one for "/res/".
        assetResolver = new WebViewAssetLoader.Builder()
                .addPathHandler("/assets/", new WebViewAssetLoader.AssetsPathHandler(this))
                .addPathHandler("/res/", new WebViewAssetLoader.ResourcesPathHandler(this))
                .build();

        Intent i = getIntent();
        // requireNonNull makes a missing "title" extra fail at once. The two HTML numeric entities
        // are replaced with a plain dash and apostrophe so the text can be used in the share
        // subject and in analytics. The action bar title is then blanked.
        title = Objects.requireNonNull(i.getStringExtra("title")).replace("&#8211;", "-").replace("&#8217;", "'");
        setTitle("");
        category = i.getStringExtra("category");
        // Any missing numeric extra falls back to 0, so a saved post built from this screen can
        // carry zero timestamps or a zero rating.
        createdAt = i.getLongExtra("createdAt", 0);
        updatedAt = i.getLongExtra("updatedAt", 0);
        rating = i.getFloatExtra("rating", 0);
        authorName = i.getStringExtra("authorName");

        webView = findViewById(R.id.post_content);
        scrollContainer = findViewById(R.id.container_scroll);
        if (webView != null) {
            // This plain chrome client is temporary; it is replaced further down by the
            // FullscreenChromeClient.
            webView.setWebChromeClient(new WebChromeClient());
            try {
                // get current ui mode
                int currentNightMode = this.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
                if (currentNightMode == Configuration.UI_MODE_NIGHT_YES) {
                    // set webview dark mode where the WebView supports it
                    if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
                        WebSettings settings = webView.getSettings();
                        WebSettingsCompat.setForceDark(settings, WebSettingsCompat.FORCE_DARK_ON);
                    }

                    // set webview dark strategy
                    if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK_STRATEGY)) {
                        WebSettings settings = webView.getSettings();
                        WebSettingsCompat.setForceDarkStrategy(settings,
                                WebSettingsCompat.DARK_STRATEGY_PREFER_WEB_THEME_OVER_USER_AGENT_DARKENING);
                    }
                }
                webView.setBackgroundColor(getColor(R.color.background));
            } catch (Exception ignored) {
                //ignored
            }
        }
        transposeLabel = this.findViewById(R.id.transposeLabel);
        scrollLabel = this.findViewById(R.id.scrollLabel);
        chordControls = this.findViewById(R.id.chordControls);
        requestQueue = NetworkRequestQueue.getInstance(this);
        postId = i.getStringExtra("postId");

        ratingService = RatingService.getInstance(this);

        // Initialize Rating Views
        rateSection = findViewById(R.id.rate_post_section);
        // Two layout IDs are tried, so either layout variant works. The section stays hidden until
        // loadPost() runs, and loadPost() hides it again before every reload.
        if (rateSection == null)
            rateSection = findViewById(R.id.layoutRatePostSection);
        if (rateSection != null)
            rateSection.setVisibility(View.GONE);

        star1 = findViewById(R.id.ivStar1);
        star2 = findViewById(R.id.ivStar2);
        star3 = findViewById(R.id.ivStar3);
        star4 = findViewById(R.id.ivStar4);
        star5 = findViewById(R.id.ivStar5);
        clearRatingButton = findViewById(R.id.btnRatingClear);
        ratingMessage = findViewById(R.id.tvRatingMessage);

        // Each star passes its 1-based position to ratePost(), so tapping the third star rates 3.
        // The clear button passes 0.
        if (star1 != null)
            star1.setOnClickListener(v -> ratePost(1));
        if (star2 != null) star2.setOnClickListener(v -> ratePost(2));

        if (star3 != null)
            star3.setOnClickListener(v -> ratePost(3));
        if (star4 != null) star4.setOnClickListener(v -> ratePost(4));

        if (star5 != null)
            star5.setOnClickListener(v -> ratePost(5));

        if (clearRatingButton != null)
            clearRatingButton.setOnClickListener(v -> ratePost(0));

        // Initialize Comments Views
        commentService = CommentService.getInstance(this);

        commentsSection = findViewById(R.id.comments_section);
        if (commentsSection == null)
            commentsSection = findViewById(R.id.layoutCommentsSection);
        if (commentsSection != null)
            commentsSection.setVisibility(View.GONE);

        commentsTitle = findViewById(R.id.tvCommentsTitle);
        userAvatar = findViewById(R.id.ivCurrentUserAvatar);

        commentInput = findViewById(R.id.etNewComment);
        composerActions = findViewById(R.id.layoutComposerActions);
        cancelCommentButton = findViewById(R.id.btnCancelComment);
        submitCommentButton = findViewById(R.id.btnSubmitComment);
        commentsLoading = findViewById(R.id.pbCommentsLoading);
        emptyState = findViewById(R.id.tvEmptyState);
        commentsError = findViewById(R.id.layoutCommentsError);
        retryCommentsButton = findViewById(R.id.btnCommentsRetry);
        commentsRecycler = findViewById(R.id.rvComments);
        if (commentsRecycler != null) {
            commentsAdapter = new CommentsAdapter(this, this);
            commentsRecycler.setLayoutManager(new LinearLayoutManager(this));
            commentsRecycler.setAdapter(commentsAdapter);
        }


        if (commentInput != null) {
            // The composer buttons stay visible while the field has focus, and also while it holds
            // text that is not blank. Leaving a half-written comment therefore keeps the Cancel
            // and Submit buttons on screen.
            commentInput.setOnFocusChangeListener((view, focused) -> {
                if (composerActions != null) {
                    composerActions.setVisibility(
                            focused || !commentInput.getText().toString().trim().isEmpty() ? View.VISIBLE : View.GONE);
                }
            });
            commentInput.setOnClickListener(v -> {
                if (composerActions != null) {
                    composerActions.setVisibility(View.VISIBLE);
                }
            });
            commentInput.addTextChangedListener(new ActivityTextWatcher(1, this));
        }

        if (cancelCommentButton != null) {
            cancelCommentButton.setOnClickListener(v -> {
                // The text is cleared before the focus is dropped, so the focus listener sees an
                // empty field and hides the buttons. The explicit GONE also covers the case where
                // the field had no focus.
                commentInput.setText("");
                commentInput.clearFocus();
                if (composerActions != null) {
                    composerActions.setVisibility(View.GONE);
                }
            });
        }

        if (submitCommentButton != null) {
            submitCommentButton.setOnClickListener(v -> {
                // A signed-out user is sent to login, and text that is blank after trimming only
                // raises a toast. The null third argument posts the comment at the top level
                // rather than as a reply.
                if (!signedIn) {
                    onLoginRequired();
                } else {
                    String text = commentInput.getText().toString().trim();
                    if (text.isEmpty()) {
                        Toast.makeText(this, R.string.comment_empty_message, Toast.LENGTH_SHORT).show();
                    } else {
                        commentService.postComment(postId, text, null, new CommentsCallback(11, this));
                    }
                }
            });
        }

        if (retryCommentsButton != null) {
            // Retry runs the full comment fetch again through loadComments().
            retryCommentsButton.setOnClickListener(v -> loadComments());
        }

        // Fetch credentials and populate states
        Amplify.Auth.fetchAuthSession(
                result -> {
                    signedIn = result.isSignedIn();
                    if (signedIn) {
                        Amplify.Auth.fetchUserAttributes(
                                attrs -> runOnUiThread(() -> applyUserAttributes(Amplify.Auth.getCurrentUser().getUsername(), attrs)),
                                error -> {
                                });
                    }
                },
                error -> {
                });

        // The comments and the post body load in parallel. The network-error retry button repeats
        // only the post load.
        loadComments();
        loadPost();
        findViewById(R.id.netErrorRetry).setOnClickListener(view -> loadPost());

        webView.setWebViewClient(new PostWebViewClient(0, this));
        Context applicationContext = getApplicationContext();
        Window window = getWindow();
        // The fullscreen chrome client is given the application context and the activity window,
        // and it replaces the plain client set earlier.
        FullscreenChromeClient chromeClient = new FullscreenChromeClient();
        chromeClient.context = applicationContext;
        chromeClient.window = window;
        webView.setWebChromeClient(chromeClient);

        //track post visit
        try {
            // Records the visit with a POST to the analytics endpoint. If building the JSON body
            // throws, no request is sent and no error is shown.
            PostVisit postVisit = new PostVisit(postId);
            NetworkRequestQueue queue = NetworkRequestQueue.getInstance(this.getApplicationContext());
            String url = getApplicationContext().getResources().getString(R.string.api_url) + "/analytics/post-visit";
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, url, postVisit.getJsonObject(),
                    new SimpleListener(5),
                    new SimpleListener(6));
            queue.addToRequestQueue(jsonObjReq);
        } catch (JSONException ignored) {
        }

        new Analytics().trackPostView(title);
    }

    @Override
    public final void onDeleteComment(Comment comment) {
        // After a successful delete the whole list is fetched again through loadComments() rather
        // than removed locally. This means replies under the deleted comment also reflect the
        // server's state.
        commentService.deleteComment(comment.getCommentId(),
                success -> runOnUiThread(() -> {
                    if (success) {
                        Toast.makeText(this, R.string.comment_delete_success, Toast.LENGTH_SHORT).show();
                        loadComments(); // Fetch comments
                    } else {
                        Toast.makeText(this, R.string.comment_delete_failure, Toast.LENGTH_SHORT).show();
                    }
                }));
    }

    @Override
    public final void onShowLikes(Comment comment) {
        // No dialog is shown when the comment has no likes, whether the list is null or empty.
        if (comment.getLikesList() == null || comment.getLikesList().isEmpty())
            return;

        View view = LayoutInflater.from(this).inflate(R.layout.dialog_likes_list, null);
        RecyclerView rvLikes = view.findViewById(R.id.rvLikesUsers);
        rvLikes.setLayoutManager(new LinearLayoutManager(this));
        LikesAdapter likesAdapter = new LikesAdapter(this, comment.getLikesList());
        rvLikes.setAdapter(likesAdapter);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        builder.setPositiveButton(R.string.close, null);
        builder.create().show();
    }

    @Override
    public final void onToggleLike(Comment comment) {
        // The like is toggled optimistically: the local model changes and the list is redrawn
        // before the server call. The server callback ignores its result, so the local change is
        // never reverted.
        comment.toggleLike(currentUsername, displayName);
        if (commentsAdapter != null) {
            commentsAdapter.refresh();
        }
        commentService.likeComment(comment.getCommentId(), ok -> {
        });
    }

    @Override
    public final void onLoginRequired() {
        Toast.makeText(this, R.string.login_required_comment, Toast.LENGTH_SHORT).show();
        startActivity(new Intent(this, LoginActivity.class));
    }

    @Override
    public final void onReplyComment(Comment comment, String text) {
        // The returned reply is added to the parent's reply list, which is created first if it is
        // null. updateCommentCount() then flattens the tree again so the reply appears.
        commentService.replyToComment(postId, comment.getCommentId(), text,
                result -> runOnUiThread(() -> {
                    if (result == null)
                        return;
                    if (comment.getRepliesList() == null) {
                        comment.setRepliesList(new ArrayList<>());
                    }
                    comment.getRepliesList().add(result);
                    updateCommentCount();
                    Toast.makeText(this, R.string.reply_submit_success, Toast.LENGTH_SHORT).show();
                }));
    }

    @Override
    public final void onEditComment(Comment comment, String text) {
        commentService.editComment(comment.getCommentId(), text,
                result -> runOnUiThread(() -> {
                    // Searches the top-level comments and then one level of replies for the edited
                    // ID, and copies back only the new text. The found flag breaks the outer loop
                    // once an inner match is made. updateCommentCount() and the success toast run
                    // even when nothing matched.
                    if (result == null)
                        return;
                    boolean found = false;
                    for (Comment c : comments) {
                        if (c.getCommentId().equals(comment.getCommentId())) {
                            c.setContent(result.getContent());
                            found = true;
                            break;
                        }
                        List<Comment> replies = c.getRepliesList();
                        if (replies != null) {
                            for (Comment reply : replies) {
                                if (reply.getCommentId().equals(comment.getCommentId())) {
                                    reply.setContent(result.getContent());
                                    found = true;
                                    break;
                                }
                            }
                        }
                        if (found)
                            break;
                    }
                    updateCommentCount();
                    Toast.makeText(this, R.string.comment_edit_success, Toast.LENGTH_SHORT).show();
                }));
    }


    /**
     * Needs postId and commentService, and returns without changing the UI if either is missing.
     * It shows the spinner and hides the empty and error views, then replaces the comments list
     * from the result and re-renders. The spinner is only hidden inside the result callback.
     */
    public final void loadComments() {
        if (postId == null || commentService == null)
            return;

        if (commentsLoading != null)
            commentsLoading.setVisibility(View.VISIBLE);

        if (emptyState != null)
            emptyState.setVisibility(View.GONE);

        if (commentsError != null)
            commentsError.setVisibility(View.GONE);

        commentService.fetchComments(postId,
                result -> runOnUiThread(() -> {
                    if (commentsLoading != null) {
                        commentsLoading.setVisibility(View.GONE);
                    }
                    if (result == null) {
                        if (commentsError != null)
                            commentsError.setVisibility(View.VISIBLE);
                        return;
                    }
                    comments = result;
                    updateCommentCount();
                }));
    }


    /**
     * Removes the alpha byte from the accent colour and formats the rest as six hex digits. For
     * example, 0xFF112233 becomes 0x112233, which is returned as "#112233" and used in the HTML
     * font tag built by adjustScrollSpeed().
     */
    public final String getAccentColorHex() {
        int colorAccent = getApplicationContext().getColor(R.color.colorAccent) & 0x00FFFFFF;
        return String.format("#%06X", colorAccent);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_detail, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Saves a snapshot of the intent metadata together with the current total of comments and
        // replies. If the comments have not loaded yet, that total reflects an empty list.
        if (id == R.id.save_post) {
            SavedPost savedPost = new SavedPost();
            savedPost.setPostId(this.postId);
            savedPost.setTitle(title);
            savedPost.setCategory(category);
            savedPost.setCreatedAt(createdAt);
            savedPost.setUpdatedAt(updatedAt);
            savedPost.setRating(rating);
            savedPost.setAuthorName(this.authorName);
            savedPost.setCommentsCount(com.zendania.naadanchords.model.Comment.getTotalCommentsCount(comments));
            new SongManager(this, savedPost).onLoginChecked(adLoader);
        }
        if (id == R.id.share_post) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            // The share link is the site_url resource, a slash and the postId.
            String shareUrl = getApplicationContext().getResources().getString(R.string.site_url) + "/" + postId;
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Naadan Chords - " + title);
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);
            startActivity(Intent.createChooser(shareIntent, "Share via"));
        }
        // Only the home item returns true directly. The save and share branches fall through to
        // the superclass call.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The auth session is re-read on every resume, so a user who signs in through the
        // LoginActivity started by ratePost() or onLoginRequired() is picked up when they come
        // back.
        Amplify.Auth.fetchAuthSession(
                result -> {
                    signedIn = result.isSignedIn();
                    if (signedIn) {
                        Amplify.Auth.fetchUserAttributes(
                                attrs -> runOnUiThread(() -> applyUserAttributes(Amplify.Auth.getCurrentUser().getUsername(), attrs)),
                                error -> {
                                });
                    }
                },
                error -> {
                });
    }

    @Override
    protected void onDestroy() {
        // A closed screen stops its auto-scroll.
        if (handler != null && scrollRunnable != null) {
            handler.removeCallbacks(scrollRunnable);
        }
        super.onDestroy();
    }

    /**
     * Raises or lowers the auto-scroll level and wraps it at 6; lowering stops at 0. For example,
     * at level 5 a scroll-down makes 6, and 6 % 6 is 0, which turns auto-scroll off.
     */
    public final void adjustScrollSpeed(boolean scrollDown) {
        if (scrollDown) {
            scrollSteps += 1;
        } else if (scrollSteps > 0) {
            scrollSteps -= 1;
        }
        scrollSteps = scrollSteps % 6;

        // remove currently playing scroll function
        if (handler != null && scrollRunnable != null) {
            handler.removeCallbacks(scrollRunnable);
        }

        // start scroll handler if scroll is on
        if (scrollSteps != 0) {
            // check is handler is present
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }

            // set runnable object to be able to remove it later
            scrollRunnable = new ActivityRunnable(14, this);

            // A new runnable is posted on the main looper only when the level is not 0, so at
            // level 0 the earlier removeCallbacks leaves scrolling stopped.
            handler.post(scrollRunnable);
        }
        String scroll = getResources().getString(R.string.scroll);
        if (scrollSteps != 0) {
            // When scrolling is on, the label shows the scroll string followed by the level as a
            // superscript in the accent colour. For example, level 3 adds a superscript " 3".
            scroll += "<sup><font color='" + getAccentColorHex() + "'> " + scrollSteps + "</font></sup>";
        }
        scrollLabel.setText(Html.fromHtml(scroll));
    }

    /**
     * Rating needs a signed-in user. Rating your own post is refused when both usernames are
     * known.
     */
    public final void ratePost(int rating) {
        if (!signedIn) {
            Toast.makeText(this, R.string.login_required_rate, Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }

        // Check if user is rating own post
        boolean isOwnPost = currentUsername != null && postAuthorId != null
                && currentUsername.equalsIgnoreCase(postAuthorId);

        if (isOwnPost) {
            Toast.makeText(this, R.string.rating_own_post_message, Toast.LENGTH_SHORT).show();
            return;
        }

        // The stars are redrawn with the new value before the server call returns.
        pendingRating = rating;
        updateStars(rating);
        ratingService.submitRating(postId, rating, new RatingCallback(12, this));
    }

    /**
     * Builds the post URL from api_url and postId, hides the rating and comment sections, and
     * shows the progress bar before sending the request.
     */
    public final void loadPost() {
        String url = this.getApplicationContext().getResources().getString(R.string.api_url) + "/posts/"
                + this.postId;
        if (rateSection != null)
            rateSection.setVisibility(View.GONE);

        if (commentsSection != null)
            commentsSection.setVisibility(View.GONE);

        progressBar = this.findViewById(R.id.progressBar);
        progressBar.setVisibility(ProgressBar.VISIBLE);

        PostDetailRequest jsonRequest = new PostDetailRequest(Request.Method.GET, url, new ActivityResponseListener(14, this),
                new ActivityErrorListener(7, this));
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.addToRequestQueue(jsonRequest);
    }

    /**
     * Works out the user's identity from the auth attributes. The preferred username wins over the
     * login username, and the display name falls back to that result. These values are then passed
     * to the comments adapter, the avatar and the stored rating.
     */
    public final void applyUserAttributes(String username, List<AuthUserAttribute> attrs) {
        this.signedIn = true;
        String name = null;
        String preferredUsername = null;
        String picture = null;

        for (AuthUserAttribute attr : attrs) {
            AuthUserAttributeKey key = attr.getKey();
            if (key.equals(AuthUserAttributeKey.name())) {
                name = attr.getValue();
            } else if (key.equals(AuthUserAttributeKey.preferredUsername())) {
                preferredUsername = attr.getValue();
            } else if (key.equals(AuthUserAttributeKey.picture())) {
                picture = attr.getValue();
            }
        }

        // For example, with no preferred_username and no name attribute, both currentUsername and
        // displayName become the login username.
        this.currentUsername = (preferredUsername != null) ? preferredUsername : username;
        this.displayName = (name != null) ? name : this.currentUsername;

        String finalAvatar = picture;
        // When the picture attribute is missing, empty or the literal text "null", a default
        // avatar path is built from currentUsername.
        if ((finalAvatar == null || finalAvatar.equals("null") || finalAvatar.isEmpty())
                && this.currentUsername != null) {
            finalAvatar = "https://media.example/profile-pictures/public/" + this.currentUsername + ".png";
        }
        this.avatarUrl = finalAvatar;

        if (commentsAdapter != null) {
            commentsAdapter.signedIn = this.signedIn;
            commentsAdapter.currentUsername = this.currentUsername;
            commentsAdapter.avatarUrl = this.avatarUrl;
            commentsAdapter.refresh();
        }

        loadAvatar();

        // Fetches the rating this user has already given. The callback stores it in pendingRating
        // and redraws the stars.
        if (this.postId != null && this.ratingService != null && this.signedIn) {
            this.ratingService.fetchUserRating(this.postId,
                    ratingVal -> {
                        pendingRating = ratingVal;
                        updateStars(ratingVal);
                    });
        }
    }

    /**
     * Sets the title to the total number of comments and replies, and gives the adapter a
     * flattened copy of the tree to show. The empty view is shown only when there are no top-level
     * comments.
     */
    public final void updateCommentCount() {
        int count = Comment.getTotalCommentsCount(comments);
        if (commentsTitle != null) {
            commentsTitle.setText("COMMENTS (" + count + ")");
        }

        if (comments.isEmpty()) {
            if (emptyState != null)
                emptyState.setVisibility(View.VISIBLE);

            if (commentsAdapter != null) {
                // In the empty case a fresh empty list is flattened, so the adapter's old rows are
                // cleared.
                commentsAdapter.items = com.zendania.naadanchords.model.Comment
                        .flattenCommentsTree(new ArrayList<com.zendania.naadanchords.model.Comment>(), 1);
                commentsAdapter.refresh();
            }
        } else {
            if (emptyState != null) {
                emptyState.setVisibility(View.GONE);
            }

            if (commentsAdapter != null) {
                commentsAdapter.items = com.zendania.naadanchords.model.Comment
                        .flattenCommentsTree(comments, 1);
                commentsAdapter.refresh();
            }
        }
    }

    /**
     * Loads the remote avatar only when the user is signed in and has a URL, using the user-circle
     * icon as both the placeholder and the error image. Otherwise it shows that icon directly.
     */
    public final void loadAvatar() {
        if (userAvatar == null)
            return;

        if (signedIn && avatarUrl != null) {
            Glide.with(this)
                    .load(avatarUrl)
                    .apply(RequestOptions.circleCropTransform())
                    .placeholder(R.drawable.ic_user_circle)
                    .error(R.drawable.ic_user_circle)
                    .into(userAvatar);
        } else {
            userAvatar.setImageResource(R.drawable.ic_user_circle);
        }
    }

    /**
     * Fills the first rating stars and empties the rest, skipping any star view that is missing.
     * For example, a rating of 3 fills the stars at indexes 0 to 2 and empties indexes 3 and 4,
     * while 0 empties all five.
     */
    public final void updateStars(int rating) {
        ImageView[] stars = new ImageView[]{star1, star2, star3, star4, star5};
        for (int i = 0; i < 5; i++) {
            if (stars[i] == null) {
                continue;
            }
            if (i < rating) {
                stars[i].setImageResource(R.drawable.ic_star_filled);
            } else {
                stars[i].setImageResource(R.drawable.ic_star_empty);
            }
        }

        // The clear button and the submitted message appear only for a positive rating from a
        // signed-in user. Otherwise the own-post message is shown for the author, and both views
        // are hidden for everyone else.
        if (rating > 0 && signedIn) {
            if (clearRatingButton != null) {
                clearRatingButton.setVisibility(View.VISIBLE);
            }
            if (ratingMessage != null) {
                ratingMessage.setVisibility(View.VISIBLE);
                ratingMessage.setText(R.string.rating_submitted_message);
            }
        } else {
            boolean isOwnPost = currentUsername != null && postAuthorId != null
                    && currentUsername.equalsIgnoreCase(postAuthorId);
            if (isOwnPost) {
                if (clearRatingButton != null) {
                    clearRatingButton.setVisibility(View.GONE);
                }
                if (ratingMessage != null) {
                    ratingMessage.setVisibility(View.VISIBLE);
                    ratingMessage.setText(R.string.rating_own_post_message);
                }
            } else {
                if (clearRatingButton != null) {
                    clearRatingButton.setVisibility(View.GONE);
                }
                if (ratingMessage != null) {
                    ratingMessage.setVisibility(View.GONE);
                }
            }
        }
    }
}
