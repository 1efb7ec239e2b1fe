/*
 * Checks the dialog MainActivity shows when back is pressed. The backOnMainWith helper sets the
 * last-optimized times before MainActivity is built, presses back and returns the activity
 * together with the newest dialog. With junk not done, the dialog's optimize button names the junk
 * cleaner and Stay opens the junk tab. With all four done, the exit part is hidden, the close icon
 * only dismisses, and Exit on a second dialog finishes the activity. While an optimization runs,
 * back opens no dialog.
 */
package com.lorvono.boostercleaner

import android.view.View
import android.widget.Button
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.lorvono.boostercleaner.mvvm.views.main.MainActivity
import com.lorvono.boostercleaner.mvvm.views.main.fragments.JunkFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CloseDialogTest {

    @Before
    fun setUp() = prepareHost()

    /** Opens MainActivity with the given optimizations done within the hour and presses back. */
    private fun backOnMainWith(junkDone: Boolean): Pair<MainActivity, android.app.Dialog> {
        val now = System.currentTimeMillis()
        CleanerApp.instance.prefManager.apply {
            phoneLastOptimizedTime = now
            batteryLastOptimizedTime = now
            optimizerLastOptimizedTime = now
            // A time of 0 lies far outside the hour, so junk alone counts as not done.
            junkLastOptimizedTime = if (junkDone) now else 0
        }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        runMainLooper()
        main.onBackPressed()
        runMainLooper()
        // ShadowDialog keeps the dialog shown most recently, which is the one back just opened.
        return main to ShadowDialog.getLatestDialog()
    }

    @Test
    fun backNamesUnoptimizedJunkAndStayOpensIt() {
        val (main, dialog) = backOnMainWith(junkDone = false)
        assertTrue(dialog.isShowing)
        // The dialog's optimize button carries the name of the optimization still to do.
        assertEquals(main.getString(R.string.junk_cleaner), dialog.findViewById<Button>(R.id.btn_optimize).text)

        dialog.findViewById<View>(R.id.stayBtn).performClick()
        runMainLooper()
        assertFalse(dialog.isShowing)
        // Stay switches the bottom navigation and the active fragment to junk and leaves
        // MainActivity running.
        assertEquals(R.id.navigation_junk, main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId)
        assertTrue(main.active is JunkFragment)
        assertFalse(main.isFinishing)
    }

    @Test
    fun allDoneCloseIconDismissesAndExitFinishes() {
        val (main, dialog) = backOnMainWith(junkDone = true)
        // With nothing left to optimize, the exit section stays hidden.
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.includeExit).visibility)
        dialog.findViewById<View>(R.id.closeDialogIv).performClick()
        assertFalse(dialog.isShowing)
        assertFalse(main.isFinishing)

        main.onBackPressed()
        // The first dialog was dismissed, so the latest dialog is the new one that the second back
        // opened.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.exitBtn).performClick()
        assertTrue(main.isFinishing)
    }

    @Test
    fun backWhileOptimizingOffersNoDialog() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The looper is not run after the tap, so the optimization is still going when back is
        // pressed.
        main.active.requireView().findViewById<View>(R.id.btn_optimize).performClick()
        main.onBackPressed()
        // Null means that no dialog was shown at any point in this test.
        assertNull(ShadowDialog.getLatestDialog())
    }
}
