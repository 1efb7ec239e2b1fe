/*
 * Drives the Junk tab of MainActivity under Robolectric in its two storage-access states. Each
 * test sets the all-files app-op before the tab opens, because the first assertions check which
 * view the tab chose. It then taps the tab through openJunkTab, presses the optimize button and
 * runs the main looper until the scan's result dialog appears. The answer given there decides the
 * next activity: no starts CompletedActivity and yes starts JunkListActivity.
 */
package com.lorvono.boostercleaner

import android.app.Activity
import android.app.AppOpsManager
import android.os.Environment
import android.provider.Settings
import android.view.View
import android.widget.TextView
import com.lorvono.boostercleaner.mvvm.model.optimizetion.Optimization
import com.lorvono.boostercleaner.mvvm.views.junkfiles.JunkListActivity
import com.lorvono.boostercleaner.mvvm.views.main.MainActivity
import com.lorvono.boostercleaner.mvvm.views.main.fragments.JunkFragment
import com.lorvono.boostercleaner.mvvm.views.other.activities.CompletedActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowStatFs

@RunWith(RobolectricTestRunner::class)
class JunkTabTest {

    @Before
    fun setUp() = prepareHost()

    /** Opens MainActivity and taps the Junk tab; returns the activity and the Junk tab's view. */
    private fun openJunkTab(): Pair<MainActivity, View> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.navigation_junk).performClick()
        runMainLooper()
        // The cast of active to JunkFragment holds only because the Junk tab was just tapped. A
        // ClassCastException here means the tap did not switch fragments.
        return main to (main.active as JunkFragment).requireView()
    }

    /**
     * All-files access is an app-op; Robolectric allows every op unless told otherwise, where a
     * phone leaves this one at its default (the ungranted permission decides).
     */
    private fun setAllFilesAccess(mode: Int) = CleanerApp.instance.let {
        shadowOf(it.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, it.applicationInfo.uid, it.packageName, mode)
    }

    @Test
    fun withoutAccessScanAsksForAllFilesAccessThenScans() {
        // MODE_DEFAULT leaves the ungranted permission to decide, so the tab shows its permission
        // notice instead of the storage figures.
        setAllFilesAccess(AppOpsManager.MODE_DEFAULT)
        val (main, junk) = openJunkTab()
        assertEquals(View.VISIBLE, junk.findViewById<View>(R.id.junkPermissionRequired).visibility)
        assertEquals(View.GONE, junk.findViewById<View>(R.id.junkStorageContent).visibility)

        junk.findViewById<View>(R.id.btn_optimize).performClick()
        runMainLooper()
        // Without access, the scan button first asks for it through Settings with a package: URI
        // naming this app. Junk stays unoptimized meanwhile.
        val request = shadowOf(main).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, request.intent.action)
        assertEquals("package:com.lorvono.boostercleaner", request.intent.dataString)
        assertTrue(Optimization.Junk.unoptimized)

        setAllFilesAccess(AppOpsManager.MODE_ALLOWED)
        // Access is granted before the result arrives, and the scan must start even though the
        // result code is RESULT_CANCELED.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED, null)
        // checked before the looper runs: the endless progress animation moves Robolectric's clock
        assertTrue(Optimization.Junk.optimizing)

        // The 6000 lets the scan run to its end and show its dialog. No on that dialog leads to
        // CompletedActivity.
        runMainLooper(6000)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_nav_to_junk_no_button).performClick()
        runMainLooper()
        assertEquals(CompletedActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun withAccessShowsStorageAndScanOffersJunkList() {
        setAllFilesAccess(AppOpsManager.MODE_ALLOWED)
        // 64 GB in 4096-byte blocks, 48 GB of them free
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 16777216, 12582912, 12582912)
        val (main, junk) = openJunkTab()
        assertEquals(View.GONE, junk.findViewById<View>(R.id.junkPermissionRequired).visibility)
        assertEquals(View.VISIBLE, junk.findViewById<View>(R.id.junkStorageContent).visibility)
        // With 64 GB in total and 48 GB free, 16 GB is used, and 16 / 64 gives 25%. The slash goes
        // on the used text and a leading space on the total.
        assertEquals("16.0 Gb /", junk.findViewById<TextView>(R.id.usedStorageProcessesText).text)
        assertEquals(" 64.0 Gb", junk.findViewById<TextView>(R.id.processesTotalStorageText).text)
        assertEquals("25%", junk.findViewById<TextView>(R.id.junkStoragePercent).text)

        junk.findViewById<View>(R.id.btn_optimize).performClick()
        // With access granted, the scan starts on the click itself, with no Settings detour.
        assertTrue(Optimization.Junk.optimizing)
        runMainLooper(6000)
        // Yes on the result dialog opens the list of junk found.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_nav_to_junk_yes_button).performClick()
        runMainLooper()
        assertEquals(JunkListActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }
}
