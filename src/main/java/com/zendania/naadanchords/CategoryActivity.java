/*
 * Shows the posts of one category. It reads the title, category and section number from the
 * launching intent, builds a posts URL from the base URL string, and places a SectionListFragment
 * for that URL in the container. A banner ad is loaded below the list unless MainActivity.isAdFree
 * is set, in which case the ad view is hidden.
 */
package com.zendania.naadanchords;

import app.ui.LayoutIds;
import app.ui.SectionListFragment;
import app.ui.StringIds;
import app.ui.ViewIds;

import app.ads.AdBanner;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

public class CategoryActivity extends  androidx.appcompat.app.AppCompatActivity{

    String title;



    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityCategory);

        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Intent in = getIntent();
        title = in.getStringExtra("title");
        // The title is wrapped in <b> and parsed as HTML so the action bar shows it bold; any
        // markup already inside the extra is parsed as well.
        setTitle(Html.fromHtml("<b>"+title+"</b>"));



        String fragURL = getResources().getString(StringIds.baseUrlString);
        // With base B and category 5, the fragment receives B/posts?category=5.
        fragURL += "/posts?category=" + in.getStringExtra("category");
        // Falls back to section number 7 when the intent carries no sectionNumber extra.
        SectionListFragment fragment = SectionListFragment.newInstance(in.getIntExtra("sectionNumber", 7),fragURL);


        getSupportFragmentManager().beginTransaction().replace(ViewIds.fragmentContainer,fragment).commit();


        View ad = findViewById(ViewIds.adView);
        // The static flag is read once, at creation, so a purchase made later takes effect only
        // when this screen is created again.
        if(!MainActivity.isAdFree) {
            ad.setVisibility(View.VISIBLE);

            AdBanner adBanner = new AdBanner(ad,
                    getWindowManager(), this);
            adBanner.loadBanner();
        }else{
            ad.setVisibility(View.GONE);
            FrameLayout fragmentContainer = findViewById(ViewIds.fragmentContainer);
            // Zeroes any padding the layout gives the container, since no banner is shown.
            fragmentContainer.setPadding(0,0,0,0);
        }


    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Answers the up arrow enabled in onCreate by closing this screen.
            case android.R.id.home:
                this.finish();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

}
