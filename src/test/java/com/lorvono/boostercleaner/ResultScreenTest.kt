/*
 * Robolectric tests of the result screen shown after an optimization: its progress text, native ad
 * and buttons, the intents those buttons send back into MainActivity, and the interstitial that
 * may come first. Each result-screen test fixes the state of every Optimization with setOptimized,
 * then loads ads and runs the main looper before the screen is built, because the stub ad loaders
 * deliver their ads through posts to that looper. An intent the result screen starts is replayed
 * into a fresh MainActivity by hostFor, to check which bottom tab and fragment it selects.
 */
package com.lorvono.boostercleaner

import android.app.ActivityManager
import android.content.Intent
import android.os.Process
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.lorvono.boostercleaner.mvvm.model.optimizetion.Optimization
import com.lorvono.boostercleaner.mvvm.model.optimizetion.OptimizationState
import com.lorvono.boostercleaner.mvvm.views.main.MainActivity
import com.lorvono.boostercleaner.mvvm.views.main.fragments.DeleteAppsFragment
import com.lorvono.boostercleaner.mvvm.views.main.fragments.JunkFragment
import com.lorvono.boostercleaner.mvvm.views.other.activities.CompletedActivity
import com.lorvono.boostercleaner.utils.ext.loadAds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ResultScreenTest {

    @Before
    fun setUp() = prepareHost()

    /**
     * Sets the state of every Optimization: the ones passed become OPTIMIZED and all the others
     * UNOPTIMIZED, so no test depends on the state a previous test left in the enum constants.
     */
    private fun setOptimized(vararg done: Optimization) = Optimization.values().forEach {
        it.updateState(if (it in done) OptimizationState.OPTIMIZED else OptimizationState.UNOPTIMIZED)
    }

    /** Loads the ads as an optimization start does, then opens the result screen. */
    private fun openResultScreen(): CompletedActivity {
        loadAds()
        // The stub loaders post their ads to the main looper, so without this run the ads would
        // not have arrived when the screen is created.
        runMainLooper()
        return Robolectric.buildActivity(CompletedActivity::class.java).setup().get()
    }

    private fun CompletedActivity.buttons(): List<Button> {
        val container = findViewById<LinearLayout>(R.id.completed_buttons_container)
        // Each child of the container that holds a btn_optimize view gives one button; mapNotNull
        // drops children that have none.
        return (0 until container.childCount).mapNotNull { container.getChildAt(it).findViewById(R.id.btn_optimize) }
    }

    private fun hostFor(intent: Intent) = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()

    private fun logs(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    @Test
    fun oneLeftShowsThreeOfFourAndNativeAdAndOpensItsTab() {
        setOptimized(Optimization.Booster, Optimization.Battery, Optimization.Cpu)
        val result = openResultScreen()
        // Three of the four optimizations were marked done above, so the text reads 3/4.
        assertEquals("3/4 optimizations completed", result.findViewById<TextView>(R.id.of_optimizations).text.toString())

        val ad = result.findViewById<LinearLayout>(R.id.ad_container).getChildAt(0) as NativeAdView
        // The stub AdLoader gives its ad the headline "Ad: " plus the ad unit id, so this proves
        // the native ad came from the native_id unit.
        assertEquals("Ad: " + result.getString(R.string.native_id), (ad.headlineView as TextView).text)

        val buttons = result.buttons()
        // Only Junk was left unoptimized, and it is the only button offered.
        assertEquals(listOf("Junk Cleaner"), buttons.map { it.text.toString() })
        buttons[0].performClick()
        val next = shadowOf(result).nextStartedActivity
        assertEquals("MOVE_TO_OPTIMIZATION", next.action)
        assertEquals("Junk", next.getStringExtra("FUNCTION_NAME"))
        assertTrue(result.isFinishing)
        // The started intent is handed to a new MainActivity to check that it selects the junk tab
        // and shows JunkFragment.
        val main = hostFor(next)
        assertEquals(R.id.navigation_junk, main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId)
        assertTrue(main.active is JunkFragment)
    }

    @Test
    fun allDoneShowsFourButtonsAndGoesToDeleteApps() {
        setOptimized(*Optimization.values())
        val result = openResultScreen()
        assertEquals(result.getString(R.string.all_done), result.findViewById<TextView>(R.id.of_optimizations).text)
        // With all four done there is one button per Optimization, in enum order, labelled with
        // its title string.
        assertEquals(Optimization.values().map { result.getString(it.title) }, result.buttons().map { it.text.toString() })

        result.findViewById<LinearLayout>(R.id.completed_btn_go_delete_apps).performClick()
        val next = shadowOf(result).nextStartedActivity
        assertEquals("OPEN_DELETE_APPS", next.action)
        val main = hostFor(next)
        assertEquals(R.id.navigation_delete_apps, main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId)
        assertTrue(main.active is DeleteAppsFragment)
    }

    /** MainActivity loads the ads when it resumes (its Delete apps tab does). */
    private fun mainWithAdsLoaded() = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        .also { runMainLooper() }

    /**
     * Class name of the next activity this MainActivity started, or null if it started none.
     */
    private fun MainActivity.nextStarted() = shadowOf(this).nextStartedActivity?.component?.className

    @Test
    fun interstitialShowsBeforeResultScreen() {
        val main = mainWithAdsLoaded()
        CompletedActivity.showAfterAd(main)
        // With an interstitial loaded, showAfterAd starts nothing at once; the stub interstitial
        // reports its events only through a post to the main looper.
        assertNull(main.nextStarted())
        assertTrue("show_inter" in logs("tag_analytics"))
        runMainLooper()
        // Running the looper delivers the stub's shown and dismissed callbacks in that order, and
        // only after them has the result screen been started.
        assertEquals(listOf("onAdShowedFullScreenContent", "onAdDismissedFullScreenContent"),
            logs("tag_ads").filter { it.startsWith("onAd") })
        assertEquals(CompletedActivity::class.java.name, main.nextStarted())

        // that ad is used up: the next result screen opens at once
        CompletedActivity.showAfterAd(main)
        assertEquals(CompletedActivity::class.java.name, main.nextStarted())
    }

    @Test
    fun resultScreenOpensAtOnceWithoutAdInBackground() {
        val main = mainWithAdsLoaded()
        // Reports this process with cached importance, so the app counts as being in the
        // background.
        val background = ActivityManager.RunningAppProcessInfo().apply {
            pid = Process.myPid()
            importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
        }
        shadowOf(main.getSystemService(ActivityManager::class.java)).setProcesses(listOf(background))
        CompletedActivity.showAfterAd(main, true)
        assertEquals(CompletedActivity::class.java.name, main.nextStarted())
        // The activity that asked for the result screen finishes, and no interstitial is logged as
        // shown.
        assertTrue(main.isFinishing)
        assertFalse("show_inter" in logs("tag_analytics"))
    }
}
