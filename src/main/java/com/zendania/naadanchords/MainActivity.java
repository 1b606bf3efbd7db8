/*
 * Sets up the app's main screen: a toolbar with a navigation drawer, a tabbed view pager of
 * fragments, a banner ad, a shuffle button, search in the options menu, a billing connection and a
 * login-dependent drawer menu. onCreate builds the views and starts billing, analytics and an
 * auth-session fetch, and onResume repeats the subscription query and session fetch each time the
 * screen returns. The static isAdFree flag is read in onResume to hide the ad and move the shuffle
 * button down. The session callbacks and applyUserAttributes feed updateNavigationMenu, which
 * switches between the login and account items and loads an avatar icon.
 */
package com.zendania.naadanchords;

import android.Manifest;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.zendania.naadanchords.analytics.Analytics;
import com.zendania.naadanchords.gcm.RegistrationIntentService;
import com.amplifyframework.auth.AuthUserAttribute;
import com.amplifyframework.auth.AuthUserAttributeKey;
import com.amplifyframework.core.Amplify;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import java.util.List;

import unnamed.AccountIconTarget;
import app.ads.AdBanner;
import unnamed.BillingReadyListener;
import app.ui.SavedPostsFragment;
import androidx.appcompat.app.ActionBarDrawerToggle;
import unnamed.MainPagerAdapter;
import unnamed.PurchaseUpdateListener;
import unnamed.PurchasesQueryCallback;
import unnamed.SearchExpandCallback;
import unnamed.SearchExpandListener;
import unnamed.SearchQueryListener;
import unnamed.SessionErrorCallback;
import com.amplifyframework.auth.AuthSession;
import unnamed.SessionSuccessCallback;
import unnamed.ShuffleClickListener;
import unnamed.TabSelectedListener;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Static, so every instance and other classes share it; onResume only reads it, and nothing
     * here sets it to true.
     */
    public static Boolean isAdFree = false;
    public MainPagerAdapter pagerAdapter;
    public ViewPager viewPager;
    public DrawerLayout drawerLayout;
    public Handler handler;
    public AdBanner adBannerManager;
    public String title;
    /**
     * Starts at 0; nothing in this class reads or writes it after that.
     */
    public Integer position = 0;
    public BillingClient billingClient;
    public AuthSession authSession;


    /**
     * mutate() gives this item its own drawable state, so the tint does not spread to other places
     * that draw the same icon resource; items with no icon are left as they are.
     */
    public static void tintMenuItem(MenuItem item, ColorStateList colorStateList) {
        Drawable icon = item.getIcon();
        if (icon != null) {
            Drawable wrapDrawable = (icon).mutate();
            wrapDrawable.setTintList(colorStateList);
            item.setIcon(wrapDrawable);
        }
    }

    /**
     * Scales by densityDpi / 160 and truncates toward zero, e.g. 480 dpi with dp 16 gives 3.0 × 16
     * = 48 px.
     */
    public final int dpToPx(float dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return (int) (displayMetrics.densityDpi / 160.0f * dp);
    }

    public final void queryPurchases() {
        // Returns silently until the billing connection started in onCreate reports ready, so a
        // call made before then does nothing.
        if (billingClient == null || !billingClient.isReady()) {
            return;
        }

        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS)
                .build();

        billingClient.queryPurchasesAsync(params, new PurchasesQueryCallback(13, this));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView, or the inflated views
        // would not pick it up.
        setTheme(R.style.AppTheme_NoActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        handler = new Handler();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().show();

        // Called after the toggle is registered so the hamburger icon matches the drawer's current
        // open or closed state.
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // Both drawer menus route taps to onNavigationItemSelected; each is null-checked because
        // the layout may not contain it.
        if (navigationView != null) {
            navigationView.setNavigationItemSelectedListener(this);
        }

        NavigationView navigationViewBottom = findViewById(R.id.navigation_drawer_bottom);
        if (navigationViewBottom != null) {
            navigationViewBottom.setNavigationItemSelectedListener(this);
        }

        pagerAdapter = new MainPagerAdapter(this, getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);
        // The ad container is handed to AdBanner, and onResume later hides this same view
        // by id.
        View view = findViewById(R.id.ad_view_container);

        adBannerManager = new AdBanner(view, getWindowManager(), this);
        adBannerManager.initialize();
        adBannerManager.loadBanner();


        FloatingActionButton fabShuffle = findViewById(R.id.shuffle_button);
        fabShuffle.setOnClickListener(new ShuffleClickListener(4, this));

        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setOnTabSelectedListener(new TabSelectedListener(this, viewPager));

        Window window = getWindow();
        // Clearing the translucent flag and adding the system-bar-backgrounds flag are both
        // required for setStatusBarColor to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        // --- BILLING CLIENT INIT ---
        billingClient = BillingClient.newBuilder(this)
                .setListener(new PurchaseUpdateListener(10))
                .enablePendingPurchases(PendingPurchasesParams.newBuilder()
                        .enableOneTimeProducts()
                        .build())
                .build();
        // The connection opens asynchronously; until the listener is told it is ready,
        // queryPurchases returns early.
        billingClient.startConnection(new BillingReadyListener(10, this));

        Analytics analytics = new Analytics();
        analytics.logScreen("Main Screen");

        // Notification permission only needs a runtime request on API 33 and above, so older
        // devices skip the prompt entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            SharedPreferences prefs = getSharedPreferences("NaadanChordsPrefs", MODE_PRIVATE);
            if (!prefs.getBoolean("notificationPrompted", false)) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1001);
                }
                // Stored whether or not the user grants the permission, and also when it was
                // already granted, so the request is made at most once per install data.
                prefs.edit().putBoolean("notificationPrompted", true).apply();
            }
        }
        startService(new Intent(this, RegistrationIntentService.class));

        // The same fetch runs again in onResume, so the drawer's login state is set at startup and
        // refreshed whenever the screen comes back.
        Amplify.Auth.fetchAuthSession(
                new SessionSuccessCallback(this, 0),
                new SessionErrorCallback(7)
        );
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // Associate searchable configuration with the SearchView
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView =
                (SearchView) menu.findItem(R.id.menu_search).getActionView();
        ComponentName componentName = getComponentName();
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(componentName));
        // Query text and expanding or collapsing the search item are handled by separate listeners
        // bound to this activity; returning true makes the menu visible.
        searchView.setOnQueryTextListener(new SearchQueryListener(11, this));
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        MenuItem.OnActionExpandListener expandListener = new SearchExpandListener(new SearchExpandCallback(12, this));
        searchItem.setOnActionExpandListener(expandListener);
        return true;
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Runs on every resume; on the first resume the billing client is usually not ready yet,
        // so this is a no-op.
        queryPurchases();
        // Hiding the ad removes the space the banner took, so the FAB margin goes to 16 dp and the
        // pager's bottom padding is cleared.
        if (isAdFree) {
            findViewById(R.id.ad_view_container).setVisibility(View.GONE);
            setFabBottomMargin(findViewById(R.id.shuffle_button), 16);
            viewPager.setPadding(0, 0, 0, 0);
        }

        // Tab index 3 is taken to hold a SavedPostsFragment; refresh runs only once that fragment has
        // a view, since before then it has nothing to update.
        SavedPostsFragment fragment = (SavedPostsFragment) pagerAdapter.getItem(3);
        if (fragment.getView() != null) fragment.loadSavedPosts();
        Amplify.Auth.fetchAuthSession(
                new SessionSuccessCallback(this, 0),
                new SessionErrorCallback(7)
        );
    }

    public final void setFabBottomMargin(FloatingActionButton fab, int bottomMe) {
        // Left and top are always 0 and the right margin is fixed at 16 dp; only the bottom value
        // comes from the caller. Params without margins leave the button unchanged.
        if (fab.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) fab.getLayoutParams()).setMargins(dpToPx(0), dpToPx(0), dpToPx(16), dpToPx(bottomMe));
            fab.requestLayout();
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Returning true marks the tapped item as selected; no other action is taken for any item.
        return true;
    }

    public final void updateNavigationMenu(boolean isLoggedIn) {
        NavigationView navigationView = findViewById(R.id.nav_view);
        if (navigationView != null) {
            // Remove the default icon tint so we can apply our own custom color
            navigationView.setItemIconTintList(null);

            // Grab the color selector from the resources
            ColorStateList iconColorList = ContextCompat.getColorStateList(
                    this,
                    R.color.nav_item_tint
            );

            Menu navMenu = navigationView.getMenu();

            // Loop through all main menu items and apply tints
            for (int i = 0; i < navMenu.size(); i++) {
                MenuItem item = navMenu.getItem(i);
                // Skip tinting the account item when the user is logged in
                if (item.getItemId() != R.id.nav_account || !isLoggedIn) {
                    MainActivity.tintMenuItem(item, iconColorList);
                }

                // Apply the color to any items nested inside submenus
                if (item.hasSubMenu()) {
                    Menu subMenu = item.getSubMenu();
                    for (int j = 0; j < subMenu.size(); j++) {
                        MainActivity.tintMenuItem(subMenu.getItem(j), iconColorList);
                    }
                }
            }

            // Swap menu items based on login status
            MenuItem loginItem = navMenu.findItem(R.id.nav_login);
            MenuItem accountItem = navMenu.findItem(R.id.nav_account);

            // Exactly one of login and account is shown, chosen by isLoggedIn.
            if (loginItem != null) loginItem.setVisible(!isLoggedIn);
            if (accountItem != null) {
                accountItem.setVisible(isLoggedIn);
                // Set fallback profile icon if the user isn't logged in
                if (!isLoggedIn) {
                    accountItem.setIcon(R.drawable.account_icon);
                    MainActivity.tintMenuItem(accountItem, iconColorList);
                }
            }
        }
    }

    public final void applyUserAttributes(String username, List<AuthUserAttribute> attributes) {
        String avatarUrl = null;
        String preferredUsername = null;

        // If a key appears more than once, the last value wins; an empty list leaves both values
        // null.
        for (AuthUserAttribute attr : attributes) {
            AuthUserAttributeKey key = attr.getKey();
            if (key.equals(AuthUserAttributeKey.picture())) {
                avatarUrl = attr.getValue();
            } else if (key.equals(AuthUserAttributeKey.preferredUsername())) {
                preferredUsername = attr.getValue();
            }
        }

        // Fallback S3 logic if the attribute is missing or literally set to "null"
        if (avatarUrl == null || avatarUrl.equals("null")) {
            String accountKey = (preferredUsername != null) ? preferredUsername : username;
            if (accountKey != null) {
                avatarUrl = "https://s3.ap-south-1.amazonaws.com/example-avatars/public/" + accountKey + ".png";
            }
        }

        // Show the logged-in menu state
        this.updateNavigationMenu(true);

        // Handle the icon image loading
        if (avatarUrl != null) {
            NavigationView navigationView = findViewById(R.id.nav_view);
            if (navigationView != null) {
                MenuItem accountItem = navigationView.getMenu().findItem(R.id.nav_account);
                if (accountItem != null) {
                    Glide.with(this)
                            .asBitmap()
                            .load(avatarUrl)
                            .apply(com.bumptech.glide.request.RequestOptions.circleCropTransform())
                            .signature(new com.bumptech.glide.signature.ObjectKey(
                                    String.valueOf(System.currentTimeMillis() / 600000) // Caches for ~10 minutes
                            ))
                            .into(new AccountIconTarget(this, accountItem));
                }
            }
        }
    }

}
