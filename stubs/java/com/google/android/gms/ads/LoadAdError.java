/* Stand-in for the Google Mobile Ads SDK (not served here): it never fills an ad. */
package com.google.android.gms.ads;

public class LoadAdError {

    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /** Every request gets this answer: there is no ad to show. */
    static LoadAdError noFill() {
        return new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.");
    }
}
