// Stand-in for Firebase's analytics Kotlin extension: the real SDK is not available here.
package com.google.firebase.analytics.ktx

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.ktx.Firebase

private val sharedAnalytics = FirebaseAnalytics()

/** The one FirebaseAnalytics instance of the process. */
val Firebase.analytics: FirebaseAnalytics
    get() = sharedAnalytics
