/* Stand-in for the Google Mobile Ads SDK (not served here): it never fills an ad. */
package com.google.android.gms.ads;

/** The answer to every ad request here: there is no ad to show. */
public class LoadAdError {

    static LoadAdError noFill() {
        return new LoadAdError();
    }
}
