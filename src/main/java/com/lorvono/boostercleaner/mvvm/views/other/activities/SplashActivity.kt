/*
 * Runs the launch screen: on the first open it asks for privacy acceptance, and otherwise it goes
 * straight to loading. Loading starts a 0-to-100 progress bar driven by a coroutine tied to job,
 * requests an interstitial ad, and registers a wait callback that speeds the bar up. When the bar
 * reaches 100 the start interstitial is shown, and closing it moves on to MainActivity and
 * finishes this screen. Pausing holds the bar through isInBackground, and onDestroy cancels job.
 */
package com.lorvono.boostercleaner.mvvm.views.other.activities

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.lorvono.boostercleaner.CleanerApp
import com.lorvono.boostercleaner.R
import com.lorvono.boostercleaner.mvvm.views.main.MainActivity
import com.google.android.gms.ads.AdListener
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@SuppressLint("CustomSplashScreen")
class SplashActivity : AppCompatActivity() {

    private lateinit var job: CompletableJob
    private var progressStart = 0
    private val progressEnd = 100
    /**
     * Milliseconds between steps, read anew on each step. At 100 ms, 100 steps take about 10 s. If
     * waitWhenInterLoaded divides the delay by ten after step 30, the other 70 steps take about
     * 0.7 s.
     */
    private var progressDelay = 100L

    private val prefManager = CleanerApp.instance.prefManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        val isFirstOpen = prefManager.isFirstOpen
        if (isFirstOpen) {
            initPrivacyCheck()
        } else {
            startLoading()
        }
        // Runs in both branches: the checkbox and start button show only on the first open, and
        // the app name and progress bar show only otherwise.
        updatePrivacyVisibility(isFirstOpen)
    }

    private fun updatePrivacyVisibility(showPrivacy: Boolean) {
        val privacyVisibility = if (showPrivacy) View.VISIBLE else View.INVISIBLE
        findViewById<CheckBox>(R.id.splashPrivacyCheckBox).visibility = privacyVisibility
        findViewById<Button>(R.id.splashStartButton).visibility = privacyVisibility
        val contentVisibility = if (showPrivacy) View.INVISIBLE else View.VISIBLE
        findViewById<TextView>(R.id.splashAppName).visibility = contentVisibility
        findViewById<ProgressBar>(R.id.splash_pb).visibility = contentVisibility
    }

    private fun startLoading() {
        initProgress()
        startProgressBarAnimation(findViewById(R.id.splash_pb), job)
        CleanerApp.instance.adsManager.loadInter(true)
        waitWhenInterLoaded()
    }

    private fun initPrivacyCheck() {
        findViewById<Button>(R.id.splashStartButton).setOnClickListener {
            if (!findViewById<CheckBox>(R.id.splashPrivacyCheckBox).isChecked) {
                Toast.makeText(this, R.string.you_must_accept_privacy, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            startLoading()
            // Saving the flag makes later launches skip the privacy step and load at once; the
            // privacy views are then swapped for the progress views.
            prefManager.isFirstOpen = false
            updatePrivacyVisibility(false)
        }
        // Tapping the checkbox toggles it and also opens the privacy link in a viewing app.
        findViewById<CheckBox>(R.id.splashPrivacyCheckBox).setOnClickListener {
            showPrivacy()
        }
    }

    private fun initProgress() {
        // A fresh job each time loading starts; the progress coroutine runs in its scope, so
        // cancelling job in onDestroy stops the bar and the ad step that follows it.
        job = Job()
        findViewById<ProgressBar>(R.id.splash_pb).max = progressEnd
        findViewById<ProgressBar>(R.id.splash_pb).progress = progressStart
    }

    private fun showPrivacy() {
        val link = getString(R.string.privacy_link)
        val uri = Uri.parse(link)
        startActivity(Intent(Intent.ACTION_VIEW, uri))
    }

    private fun waitWhenInterLoaded() {
        CleanerApp.instance.adsManager.waitForStartManager {
            // Integer division on a Long: the first call turns 100 into 10, and repeated calls
            // would reach 0 after three.
            progressDelay /= 10
        }
    }

    private fun startProgressBarAnimation(progressBar: ProgressBar, job: Job) {
        CoroutineScope(Dispatchers.Main + job).launch {
            // Progress only advances while the activity is in the foreground
            var progress = 0
            while (progress < progressEnd) {
                delay(progressDelay)
                // While paused the delay still passes but the step is not counted, so the bar
                // waits in place rather than finishing in the background.
                if (!isInBackground) {
                    progress++
                    progressBar.progress = progress
                }
            }
            tryToShowInter(this@SplashActivity, progressBar.context)
        }
    }

    private fun tryToShowInter(activity: AppCompatActivity, context: Context) {
        CleanerApp.instance.adsManager.showInterstitialAtStart(
            activity,
            object : AdListener() {
                // Only closing the interstitial leads on to MainActivity; onAdOpened does nothing.
                override fun onAdClosed() {
                    moveToMain(activity, context)
                }

                override fun onAdOpened() {}
            }
        )
    }

    private fun moveToMain(activity: Activity, context: Context) {
        // FIRST go to main and only then finish activity
        Intent(context, MainActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }.also {
            activity.startActivity(it)
            activity.finish()
        }
    }

    private var isInBackground = false

    override fun onPause() {
        super.onPause()
        isInBackground = true
    }

    override fun onResume() {
        super.onResume()
        isInBackground = false
    }

    override fun onBackPressed() {
        // Stop back button here
    }

    override fun onDestroy() {
        super.onDestroy()
        // The progress run ends with this screen; a recreated one starts its own.
        if (::job.isInitialized) job.cancel()
    }
}
