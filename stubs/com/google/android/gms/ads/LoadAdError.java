// Stand-in for Google Mobile Ads' LoadAdError: the real SDK is not available here.
package com.google.android.gms.ads;

/** Describes why an ad failed to load. */
public final class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
