/*
 * Top-level helpers used across screens: interstitial and native ad calls routed through the
 * app-wide ad manager, tinted drawables turned into bitmaps, label and icon lookups by package
 * name, date formatting, and call-state and battery checks. Each ad helper reads
 * CleanerApp.instance, and each package lookup goes through getAppInfo.
 */
package com.lorvono.boostercleaner.utils.ext

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.BatteryManager
import android.telephony.TelephonyManager

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap

import com.lorvono.boostercleaner.CleanerApp
import com.lorvono.boostercleaner.utils.ads.AdManager
import com.google.android.gms.ads.AdListener

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * The listener forwards only the close event, so closedCallback runs after the ad is dismissed and
 * on no other ad event.
 */
fun showInter(activity: AppCompatActivity, closedCallback: () -> Unit) {
    CleanerApp.instance.adsManager.showInter(activity, object : AdListener() {
        override fun onAdClosed() {
            closedCallback()
        }
    })
}

fun loadInter() = CleanerApp.instance.adsManager.loadInter(false)

/**
 * Starts loading an interstitial and a native ad, then returns that same manager so the caller can
 * use it directly.
 */
fun loadAds(): AdManager {
    return CleanerApp.instance.adsManager.apply {
        loadInter(false)
        loadNative()
    }
}


/**
 * The !! throws if getDrawable returns null; tint is a color resource id, not a color value.
 */
fun getBitmap(context: Context, res: Int, tint: Int): Bitmap {
    return ContextCompat.getDrawable(context, res)!!.setTintColor(
        context,
        tint
    )
        .toBitmap()
}

fun Drawable.setTintColor(context: Context, res: Int): Drawable {
    val color = context.resources.getColor(res)
    // mutate() keeps the tint off other drawables that share this one's constant state.
    mutate().setTint(color)
    return this
}


/**
 * Loads the user-visible label through getAppInfo; an unknown package throws instead of returning
 * a default.
 */
@Throws(PackageManager.NameNotFoundException::class)
fun getAppNameByPackageName(context: Context, packageName: String): String {
    return getAppInfo(context, packageName)
        .loadLabel(context.packageManager).toString()
}

@Throws(PackageManager.NameNotFoundException::class)
fun getIconByPackageName(context: Context, packageName: String): Drawable {
    val packageManager = context.packageManager
    return getAppInfo(context, packageName).loadIcon(packageManager)
}

/**
 * Flags 0 requests no extra data; NameNotFoundException from here is passed on by both lookups
 * above.
 */
@Throws(PackageManager.NameNotFoundException::class)
fun getAppInfo(context: Context, packageName: String): ApplicationInfo {
    val packageManager = context.packageManager
    return packageManager.getApplicationInfo(packageName, 0)
}

fun getTodayDateString(): String {
    // Abbreviated month, two-digit day and four-digit year, in the default locale and time zone.
    val simpleDateFormat = SimpleDateFormat("MMM dd yyyy", Locale.getDefault())
    return simpleDateFormat.format(Calendar.getInstance().time)
}

fun phoneIsInACall(context: Context): Boolean {
    // A missing telephony service yields false instead of a crash.
    val telephonyManager =
        context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
            ?: return false
    return when (telephonyManager.callState) {
        // Ringing counts as in a call as well as off-hook; only the idle state gives false.
        TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_OFFHOOK -> true
        else -> false
    }
}


/**
 * Remaining charge as a percentage from 0 to 100; devices that lack the property return
 * Integer.MIN_VALUE.
 */
fun Context.batteryLevel(): Int =
    (getSystemService(Context.BATTERY_SERVICE) as BatteryManager).getIntProperty(
        BatteryManager.BATTERY_PROPERTY_CAPACITY
    )
