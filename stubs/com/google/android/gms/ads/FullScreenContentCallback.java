// Stand-in for Google Mobile Ads' FullScreenContentCallback: the real SDK is not available here.
package com.google.android.gms.ads;

/** Receives full screen ad events; every callback does nothing unless overridden. */
public abstract class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }
}
