// Stand-in for Firebase's FirebaseApp: the real SDK is not available here.
package com.google.firebase;

import android.content.Context;
import android.util.Log;

/** The default Firebase app; initializing logs and returns the one shared instance. */
public final class FirebaseApp {
    private static FirebaseApp defaultApp;

    private FirebaseApp() {
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (defaultApp == null) {
            defaultApp = new FirebaseApp();
        }
        Log.i("FirebaseApp", "initializeApp");
        return defaultApp;
    }
}
