@file:JvmName("InterManagerKt")

package com.lorvono.boostercleaner.utils.ads.inter

import android.util.Log

/**
 * All ad logs go to the "tag_ads" tag at info level.
 */
fun logAds(str: String) = Log.i("tag_ads", "$str")
