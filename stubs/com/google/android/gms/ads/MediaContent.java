// Stand-in for Google Mobile Ads' MediaContent: the real SDK is not available here.
package com.google.android.gms.ads;

/** Media (image or video) of a native ad; the placeholder ads here carry none. */
public interface MediaContent {
}
