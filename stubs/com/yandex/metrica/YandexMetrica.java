// Stand-in for Yandex AppMetrica's YandexMetrica: the real SDK is not available here.
package com.yandex.metrica;

import android.app.Application;
import android.content.Context;
import android.util.Log;

/** Entry point of the metrics SDK; activation and auto tracking only log. */
public final class YandexMetrica {
    private static final String TAG = "YandexMetrica";

    private YandexMetrica() {
    }

    public static void activate(Context context, YandexMetricaConfig config) {
        Log.i(TAG, "activate");
    }

    public static void enableActivityAutoTracking(Application application) {
        Log.i(TAG, "enableActivityAutoTracking");
    }
}
