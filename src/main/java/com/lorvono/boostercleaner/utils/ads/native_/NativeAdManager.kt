/*
 * Holds at most one Google Mobile Ads native ad for one ad unit id and shows it inside a screen.
 * The init block builds an AdLoader whose forNativeAd callback stores each received ad in a field.
 * reloadNativeAd starts a request only when none is running and no ad is held, so an ad already
 * held is reused. insertNativeAd inflates the ad layout, binds the held ad's assets to it and
 * appends it to the given view's ad_container, and does nothing when no ad is held.
 * destroyNativeAd releases the ad and clears the field so the next reload can fetch a new one.
 */
package com.lorvono.boostercleaner.utils.ads.native_

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import com.lorvono.boostercleaner.CleanerApp
import com.lorvono.boostercleaner.R
import com.lorvono.boostercleaner.utils.ads.inter.logAds
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

class NativeAdManager(private val app: CleanerApp, private val id: String) {

    /**
     * Set only by the loader callback and cleared only by destroyNativeAd; while it is non-null,
     * reloadNativeAd sends no request.
     */
    private var nativeAd: NativeAd? = null
    private var adLoader: AdLoader? = null

    init {
        adLoader = AdLoader.Builder(
            app, id
        )
            .forNativeAd {
                // The received ad replaces the field; onAdLoaded below only logs.
                nativeAd = it
            }
            .withAdListener(object : AdListener() {
                override fun onAdLoaded() {
                    logAds("Native loaded")
                }
            })
            .build()
    }

    private fun getAdRequest(): AdRequest {
        return AdRequest.Builder().build()
    }


    /*Load native ads*/
    fun reloadNativeAd() {
        logAds("Native try to load")
        // The check below skips the request while a load is in flight or an ad is held, so
        // repeated calls neither stack requests nor replace a held ad.
        adLoader?.let { adLoader ->
            if (!adLoader.isLoading && nativeAd == null) {
                adLoader.loadAd(getAdRequest())
            }
        }
    }

    fun destroyNativeAd() {
        // The ad is destroyed before the field is nulled, so it is released while still
        // referenced.
        nativeAd?.destroy()
        nativeAd = null
    }

    fun insertNativeAd(view: View, activity: Activity) {
        // Without a loaded ad nothing is inflated and the container is left unchanged.
        nativeAd?.let { ad ->
            val adView = activity.layoutInflater.inflate(
                R.layout.native_ad_layout,
                null
            ) as NativeAdView
            fillUpNativeAd(ad, adView)
            (adView.parent as? ViewGroup)?.removeView(adView)
            // The given view must contain a LinearLayout with id ad_container; each call appends
            // another ad view to it.
            view.findViewById<LinearLayout>(R.id.ad_container).addView(adView)
        }
    }

    /**
     * Registers the layout's subviews as the ad's asset views, then fills or hides each one
     * depending on whether the ad supplies that asset.
     */
    private fun fillUpNativeAd(nativeAd: NativeAd, adView: NativeAdView) {
        adView.apply {
            headlineView = findViewById(R.id.tv_headline_ads)
            advertiserView = findViewById(R.id.tv_advertiser_ads)
            bodyView = findViewById(R.id.tv_body_text_ads)
            starRatingView = findViewById(R.id.star_rating)
            mediaView = findViewById(R.id.media_view)
            callToActionView = findViewById(R.id.btn_ads)
            iconView = findViewById(R.id.iv_ads_icon)
        }

        adView.mediaView.mediaContent = nativeAd.mediaContent
        (adView.headlineView as TextView).text = nativeAd.headline

        if (nativeAd.body == null) {
            adView.bodyView!!.visibility = View.GONE
        } else {
            (adView.bodyView as TextView).text = nativeAd.body
            adView.bodyView!!.visibility = View.VISIBLE
        }
        if (nativeAd.advertiser == null) {
            adView.advertiserView!!.visibility = View.GONE
        } else {
            (adView.advertiserView as TextView).text = nativeAd.advertiser
            adView.advertiserView!!.visibility = View.VISIBLE
        }
        if (nativeAd.starRating == null) {
            adView.starRatingView!!.visibility = View.GONE
        } else {
            (adView.starRatingView as RatingBar).rating = nativeAd.starRating!!.toFloat()
            adView.starRatingView!!.visibility = View.VISIBLE
        }
        if (nativeAd.icon == null) {
            adView.iconView!!.visibility = View.GONE
        } else {
            (adView.iconView as ImageView).setImageDrawable(nativeAd.icon!!.drawable)
            adView.iconView!!.visibility = View.VISIBLE
        }
        // A missing call to action uses INVISIBLE instead of GONE, so the button keeps its space
        // in the layout.
        if (nativeAd.callToAction == null) {
            adView.callToActionView!!.visibility = View.INVISIBLE
        } else {
            (adView.callToActionView as Button).text = nativeAd.callToAction
        }
        // Done last, after every asset view is registered and filled.
        adView.nativeAd = nativeAd
    }
}
