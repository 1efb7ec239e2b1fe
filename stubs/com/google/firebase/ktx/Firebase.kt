// Stand-in for Firebase's Kotlin entry point object: the real SDK is not available here.
package com.google.firebase.ktx

/** Receiver for the Firebase extension properties, such as Firebase.analytics. */
object Firebase
