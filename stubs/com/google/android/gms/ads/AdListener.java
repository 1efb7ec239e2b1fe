// Stand-in for Google Mobile Ads' AdListener: the real SDK is not available here.
package com.google.android.gms.ads;

/** Receives ad events; every callback does nothing unless overridden. */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
