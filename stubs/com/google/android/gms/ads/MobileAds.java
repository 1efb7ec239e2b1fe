// Stand-in for Google Mobile Ads' MobileAds: the real SDK is not available here.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/** Entry point of the ads SDK; initializing only logs. */
public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context) {
        Log.i("MobileAds", "initialize");
    }
}
