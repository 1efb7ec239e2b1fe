/*
 * Starts the Mobile Ads SDK and routes the app's ad calls to three loaders, each with its own unit
 * id from string resources: one interstitial loader for the launch ad, one for interstitials
 * during use, and one native-ad loader. Callers load first and show later. Asking to show an
 * interstitial when none is ready calls the listener's onAdClosed straight away.
 */
package com.lorvono.boostercleaner.utils.ads

import android.app.Activity
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.lorvono.boostercleaner.CleanerApp
import com.lorvono.boostercleaner.R
import com.lorvono.boostercleaner.utils.ads.inter.InterManager
import com.lorvono.boostercleaner.utils.ads.native_.NativeAdManager
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.MobileAds

class AdManager(
    private val cleanerApp: CleanerApp,
) {

    init {
        // Kotlin runs the init block and the property initializers in declaration order, so the
        // SDK is initialized before any loader below is built.
        MobileAds.initialize(cleanerApp)
    }

    private val startInterManager = InterManager(
        cleanerApp, cleanerApp.getString(R.string.inter_start_id)
    )
    private val interManager = InterManager(
        cleanerApp, cleanerApp.getString(R.string.inter_id)
    )

    private fun getInterManager(onStart: Boolean) = if (onStart) startInterManager else interManager

    fun loadInter(onStart: Boolean) = getInterManager(onStart).reloadInterIfNeeded()

    /**
     * The callback fires once, on the next load success or failure of the launch loader, and is
     * then cleared.
     */
    fun waitForStartManager(onLoaded: () -> Unit) = startInterManager.setLoadedCallback(onLoaded)

    fun showInter(activity: AppCompatActivity, adListener: AdListener) =
        interManager.showInter(activity, adListener)

    fun showInterstitialAtStart(activity: AppCompatActivity, adListener: AdListener) =
        startInterManager.showInter(activity, adListener)

    private val nativeManager = NativeAdManager(
        cleanerApp, cleanerApp.getString(R.string.native_id)
    )

    fun loadNative() = nativeManager.reloadNativeAd()

    fun destroyNativeAd() = nativeManager.destroyNativeAd()

    fun insertNativeAds(view: View, activity: Activity) = nativeManager.insertNativeAd(
        view, activity
    )
}
