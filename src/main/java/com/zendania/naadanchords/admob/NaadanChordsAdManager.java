/*
 * Builds AdMob ad requests that carry a fixed set of registered test device IDs and loads them
 * into the banner view or interstitial given at construction. Each load method uses only its own
 * ad object.
 */
package com.zendania.naadanchords.admob;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class NaadanChordsAdManager {
    AdView mAdView;
    InterstitialAd mInterstitialAd;

    /**
     * Leaves the interstitial null, so setInterstitialAd must not be called on an instance built
     * this way.
     */
    public NaadanChordsAdManager(AdView mAdView)
    {
        this.mAdView = mAdView;
    }

    public NaadanChordsAdManager(AdView mAdView, InterstitialAd mInterstitialAd)
    {
        this.mAdView = mAdView;
        this.mInterstitialAd = mInterstitialAd;
    }

    public void setFooterBannerAd(){
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

        adRequestBuilder.addTestDevice("9625395073C2C7FE23A7B07F26BA3EAA");
        adRequestBuilder.addTestDevice("9C4D5B7D47EE97822FE194B050B1D098");
        adRequestBuilder.addTestDevice("14210260AA746C1FADBE843D5F02ABCB");

        AdRequest adRequest = adRequestBuilder.build();
        mAdView.loadAd(adRequest);
    }

    public void setInterstitialAd(){
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

        adRequestBuilder.addTestDevice("9625395073C2C7FE23A7B07F26BA3EAA");
        adRequestBuilder.addTestDevice("9C4D5B7D47EE97822FE194B050B1D098");
        adRequestBuilder.addTestDevice("14210260AA746C1FADBE843D5F02ABCB");

        AdRequest adRequest = adRequestBuilder.build();
        mInterstitialAd.loadAd(adRequest);
    }
}
