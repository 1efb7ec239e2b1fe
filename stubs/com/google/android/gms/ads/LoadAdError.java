// Stand-in for Google Mobile Ads' LoadAdError: the real SDK is not available here.
package com.google.android.gms.ads;

/** Describes why an ad failed to load. */
public final class LoadAdError {
    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "LoadAdError(code=" + code + ", message=" + message + ")";
    }
}
