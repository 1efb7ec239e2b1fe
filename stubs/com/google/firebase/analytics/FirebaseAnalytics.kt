// Stand-in for Firebase's FirebaseAnalytics: the real SDK is not available here.
package com.google.firebase.analytics

import android.os.Bundle
import android.util.Log

/** Logs each event to the "tag_analytics" tag; the message is the event name, then any params. */
class FirebaseAnalytics internal constructor() {
    fun logEvent(name: String, params: Bundle?) {
        Log.i("tag_analytics", if (params == null) name else "$name $params")
    }
}
