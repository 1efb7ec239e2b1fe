/*
 * Loads and shows one interstitial at a time for a single ad unit id. reloadInterIfNeeded starts a
 * load only when no ad is held and no load is in flight. The load callback stores the ad or drops
 * it, and either way fires and clears the one-shot loaded callback. showInter shows the held ad
 * only while the app is in the foreground; otherwise it calls onAdClosed at once, so callers
 * always get a close signal. The ad is dropped as soon as it shows, so each ad is shown once and
 * another load is needed.
 */
package com.lorvono.boostercleaner.utils.ads.inter

import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.lorvono.boostercleaner.CleanerApp
import com.lorvono.boostercleaner.utils.MyEvents
import com.lorvono.boostercleaner.utils.checks.isAppForeground
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

class InterManager(
    private val app: CleanerApp,
    private val id: String,
) {

    private var interstitialAd: InterstitialAd? = null
    /**
     * This is recomputed on each read, so foreground state is checked at the moment of showing.
     */
    private val canShowInterstitial get() = interstitialAd != null && isAppForeground()

    /**
     * Blocks overlapping load requests. It is reset after both load success and load failure.
     */
    private var isInterLoading = false
    private var onLoadedCallback: (() -> Unit)? = null

    private val defaultAdLoadCallback = DefaultAdLoadCallback()
    /**
     * Holds the listener from the latest showInter call. It is never reset, so it also receives
     * onAdLoaded from later loads.
     */
    private var adListener: AdListener? = null

    fun showInter(activity: AppCompatActivity, adListener: AdListener) {
        if (canShowInterstitial) {
            this.adListener = adListener
            interstitialAd?.apply {
                // A new callback is attached before each show so that dismissal and show failure
                // reach the adListener stored just above.
                fullScreenContentCallback = DefaultFullscreenCallback()
                show(activity)
            }
            MyEvents.ShowInter.log()
        } else {
            adListener.onAdClosed()
        }
    }

    fun setLoadedCallback(callback: (() -> Unit)) {
        onLoadedCallback = callback
    }

    private fun triggerLoadedListenerAndClear() {
        isInterLoading = false
        // The callback is invoked and then nulled, so it fires at most once per setLoadedCallback.
        // If it is set while no load is running, it waits for the next load to finish.
        onLoadedCallback?.invoke()
        onLoadedCallback = null
    }

    private fun clearInter() {
        interstitialAd = null
    }

    fun reloadInterIfNeeded() {
        logAds("Inter try to load")
        // For example, two quick calls while a load is pending start only one request.
        if (interstitialAd == null && !isInterLoading) {
            isInterLoading = true
            InterstitialAd.load(app, id, AdRequest.Builder().build(), defaultAdLoadCallback)
        }
    }

    inner class DefaultFullscreenCallback : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent()
            adListener?.onAdClosed()
            logAds("onAdDismissedFullScreenContent")
        }

        override fun onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent()
            // The ad is dropped when it shows, not when it is dismissed, so a reload can begin
            // while it is still on screen.
            clearInter()
            logAds("onAdShowedFullScreenContent")
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            super.onAdFailedToShowFullScreenContent(adError)
            // An ad that could not show is of no more use: it is dropped so that the next reload
            // fetches a new one, and the caller carries on as if it had been dismissed.
            clearInter()
            adListener?.onAdClosed()
            logAds("onAdFailedToShowFullScreenContent: $adError")
        }
    }

    inner class DefaultAdLoadCallback : InterstitialAdLoadCallback() {
        override fun onAdLoaded(ad: InterstitialAd) {
            super.onAdLoaded(ad)
            interstitialAd = ad
            adListener?.onAdLoaded()
            triggerLoadedListenerAndClear()
            logAds("Inter loaded")
        }

        override fun onAdFailedToLoad(adError: LoadAdError) {
            super.onAdFailedToLoad(adError)
            // No ad is left, so the next reloadInterIfNeeded tries again. The loaded callback
            // still fires, so code waiting on it does not stall.
            clearInter()
            triggerLoadedListenerAndClear()
            logAds("Failed: $adError")
        }
    }
}

/**
 * Writes ad lifecycle messages to Logcat at info level under the tag_ads tag.
 */
fun logAds(str: String) = Log.i("tag_ads", str)
