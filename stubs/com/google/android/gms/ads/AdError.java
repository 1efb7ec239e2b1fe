// Stand-in for Google Mobile Ads' AdError: the real SDK is not available here.
package com.google.android.gms.ads;

/** Describes why an ad failed to load or to show. */
public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(code=" + code + ", message=" + message + ")";
    }
}
