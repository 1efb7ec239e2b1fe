/*
 * Application subclass that builds the process-wide singletons at startup. onCreate publishes the
 * instance and creates the Yandex metric helper, then returns early when isDifferentProcess
 * reports true. Otherwise it initialises Firebase, preferences, ads and popups, installs the
 * uncaught-exception handler and starts the status bar service.
 */
package com.lorvono.boostercleaner

import android.app.Application
import android.content.Context
import android.os.Looper
import android.util.AndroidRuntimeException
import com.lorvono.boostercleaner.notif.popup.PopupManager
import com.lorvono.boostercleaner.notif.statusbar.StatusBarService
import com.lorvono.boostercleaner.utils.ads.AdManager
import com.lorvono.boostercleaner.utils.appmetric.AppMetricHelper
import com.lorvono.boostercleaner.utils.appmetric.YandexAppMetric
import com.lorvono.boostercleaner.utils.preferences.PrefManager
import com.google.firebase.FirebaseApp

class CleanerApp : Application() {

    companion object {
        /**
         * Set at the start of onCreate; reading it before then throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: CleanerApp
            private set
    }

    /**
     * These stay uninitialised when onCreate returns early, so reading them in that process
     * throws.
     */
    lateinit var prefManager: PrefManager
    lateinit var adsManager: AdManager

    lateinit var yandexMetric: YandexAppMetric

    lateinit var popupManager: PopupManager


    override fun onCreate() {
        super.onCreate()
        instance = this

        yandexMetric = YandexAppMetric(this)

        // The metric helper is created before this check, so it exists in every process.
        if (with(AppMetricHelper) { isDifferentProcess() }) return

        FirebaseApp.initializeApp(this)

        prefManager = PrefManager(this)

        adsManager = AdManager(this)

        popupManager = PopupManager(this)

        catchRemoteCrash()

        StatusBarService.start(this)
    }

    private fun catchRemoteCrash() {
        // Captured before the replacement so that exceptions it does not handle still reach the
        // earlier handler.
        val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, exception ->
            if (null == exception) {
                return@setDefaultUncaughtExceptionHandler
            }
            // For AndroidRuntimeException the thread re-enters its message loop instead of passing
            // the exception on.
            if (exception is AndroidRuntimeException) {
                Looper.loop()
                return@setDefaultUncaughtExceptionHandler
            }
            // Every other exception goes to the saved handler, if there was one.
            defaultHandler?.uncaughtException(thread, exception)
        }
    }
}
