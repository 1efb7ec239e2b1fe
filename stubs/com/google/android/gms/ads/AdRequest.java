// Stand-in for Google Mobile Ads' AdRequest: the real SDK is not available here.
package com.google.android.gms.ads;

/** An ad request without targeting options. */
public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
