/* Stand-in for the native ad templates library (not served here); the ad SDK stand-in never fills an ad. */
package com.google.android.ads.nativetemplates;

public class NativeTemplateStyle {

    public static class Builder {
        public NativeTemplateStyle build() {
            return new NativeTemplateStyle();
        }
    }
}
