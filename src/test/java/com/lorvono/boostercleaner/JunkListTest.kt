/*
 * Drives JunkListActivity through its scan, choice and delete screens on Robolectric's external
 * storage, where each test starts with a 3000-byte old.apk at the root. scanToChoice catches the
 * four AsyncTask scans in a list, presses back while they wait, then runs them in the order they
 * started and expects the choice screen. The main test checks the scan counts and group order, the
 * group boxes that enable the clean button, the animated expand and collapse, and what gets
 * deleted. The other tests cover empty scans, a recreated activity whose old scans end late, and a
 * cache group built within the hour after a clean.
 */
package com.lorvono.boostercleaner

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import com.lorvono.boostercleaner.mvvm.views.junkfiles.JunkListActivity
import com.lorvono.boostercleaner.mvvm.views.junkfiles.JunkListChoiceFragment
import com.lorvono.boostercleaner.mvvm.views.junkfiles.JunkListDeleteFragment
import com.lorvono.boostercleaner.mvvm.views.junkfiles.JunkListScanFragment
import com.lorvono.boostercleaner.mvvm.views.other.activities.CompletedActivity
import com.lorvono.boostercleaner.utils.adapters.AnimatedExpandableListView
import com.lorvono.boostercleaner.utils.adapters.CleanAdapter
import com.lorvono.boostercleaner.utils.system.scan.ChildItem
import com.lorvono.boostercleaner.utils.system.scan.GroupItemCreator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPausedAsyncTask
import java.io.File
import java.io.RandomAccessFile
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h800dp") // the four groups and two child rows on screen at once
class JunkListTest {
    private val root get() = Environment.getExternalStorageDirectory()
    private lateinit var controller: ActivityController<JunkListActivity>
    private lateinit var activity: JunkListActivity
    private val list get() = activity.findViewById<AnimatedExpandableListView>(R.id.junk_list_recycler_view)
    private val clean get() = activity.findViewById<Button>(R.id.junk_list_button)
    private fun titles() = (list.expandableListAdapter as CleanAdapter).groupItems.map { it.title }
    /**
     * A screen counts as shown when the fragment tagged with its simple class name is resumed.
     */
    private fun screenIs(screen: Class<*>) = activity.supportFragmentManager.findFragmentByTag(screen.simpleName)?.isResumed == true

    @Before
    fun setUp() {
        prepareHost()
        // Because of this file the obsolete APK group always has one item; with no other files, it
        // is the only group listed.
        file(root, "old.apk", 3000)
    }

    /**
     * setLength gives the file its exact size without writing data; mkdirs creates the folder
     * first.
     */
    private fun file(dir: File, name: String, size: Long) =
        File(dir.apply { mkdirs() }, name).also { RandomAccessFile(it, "rw").use { f -> f.setLength(size) } }

    /** Opens the list; the four scans wait in a queue of their own until back has been tried. Gives the scan rows. */
    private fun scanToChoice(): List<View> {
        val scans = mutableListOf<Runnable>()
        // With this override, AsyncTask hands its work to the list instead of running it, so no
        // scan can end before back is tried.
        ShadowPausedAsyncTask.overrideExecutor { scans += it }
        controller = Robolectric.buildActivity(JunkListActivity::class.java).setup()
        activity = controller.get()
        val rows = listOf(R.id.junk_list_scan_item_download, R.id.junk_list_scan_item_large,
            R.id.junk_list_scan_item_cache, R.id.junk_list_scan_item_apk).map { activity.findViewById<View>(it) }
        activity.onBackPressed()
        // Back is ignored while the scans are pending.
        assertFalse(activity.isFinishing)
        assertEquals(4, scans.size)
        // The scans run on the test thread in the order they were started.
        scans.forEach { it.run() }
        runMainLooper(100)
        assertTrue(screenIs(JunkListChoiceFragment::class.java))
        return rows
    }

    /** Taps the box of the group row at the given place of the list. */
    private fun tapBox(row: Int) {
        list.getChildAt(row).findViewById<CheckBox>(R.id.ckGroup).performClick()
        runMainLooper(100)
    }

    /** Runs the main looper one task at a time for half a second of its clock; gives the lowest value seen. */
    private fun lowestWhileAnimating(value: () -> Float): Float {
        val looper = shadowOf(Looper.getMainLooper())
        val end = SystemClock.uptimeMillis() + 500
        var lowest = value()
        // The loop stops after 500 ms of looper time or when no task is queued; runOneTask moves
        // the clock to each task, so values from the middle of an animation get sampled.
        while (SystemClock.uptimeMillis() < end && looper.nextScheduledTaskTime != Duration.ZERO) {
            looper.runOneTask()
            lowest = minOf(lowest, value())
        }
        // The extra run lets the animations finish before the test goes on.
        runMainLooper(500)
        return lowest
    }

    @Test
    fun scansChoosesAndDeletesChosenFilesThenOpensResultScreen() {
        val pm = shadowOf(CleanerApp.instance.packageManager)
        for (name in listOf("Alpha", "Beta")) {
            val info = ApplicationInfo().apply { packageName = "org.example.$name"; nonLocalizedLabel = name }
            pm.installPackage(PackageInfo().apply { packageName = info.packageName; applicationInfo = info })
            // A phone gives every app an icon; Robolectric's package manager has none unless told.
            pm.setApplicationIcon(info.packageName, ColorDrawable(Color.GREEN))
        }
        val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        val small = file(downloads, "small.txt", 100)
        val bigger = file(downloads, "bigger.bin", 5000)
        // Made 41 MiB so that the large files scan reports it.
        val film = file(File(root, "Movies"), "film.mkv", 41L * 1024 * 1024)

        val rows = scanToChoice()
        // Rows are download, large, cache and APK: two download files, the film, the Alpha and
        // Beta caches, and old.apk.
        assertEquals(listOf("2 files", "1 files", "2 files", "1 files"),
            rows.map { it.findViewById<TextView>(R.id.junk_list_scan_tv_junked_count).text.toString() })
        // The scans ran in the order they were started, so the groups come in that order.
        assertEquals(listOf(R.string.system_cache, R.string.obsolete_apk, R.string.downloader_files, R.string.large_files)
            .map { activity.getString(it) }, titles())
        // Only the cache and APK groups start checked: unchecking those two disables the button,
        // and rechecking the cache group enables it again.
        assertTrue(clean.isEnabled)
        tapBox(0)
        tapBox(1)
        assertFalse(clean.isEnabled)
        // A disabled clean button is dimmed to 0.6 alpha.
        assertEquals(0.6f, clean.alpha)
        tapBox(0)
        assertTrue(clean.isEnabled)
        assertEquals(1f, clean.alpha)

        // A tap on the downloads row goes through the adapter's listener, which expands the group
        // with the animation.
        list.getChildAt(2).performClick()
        // The child rows (places 3 and 4) fade in, largest first.
        assertTrue(lowestWhileAnimating { list.getChildAt(3).alpha } < 0.5f)
        assertTrue(list.isGroupExpanded(2))
        // bigger.bin at 5000 bytes comes before small.txt at 100 bytes.
        assertEquals(listOf("bigger.bin", "small.txt"), (3..4).map { list.getChildAt(it).findViewById<TextView>(R.id.tvName).text.toString() })
        list.getChildAt(3).findViewById<CheckBox>(R.id.ckItem).performClick()
        list.getChildAt(2).performClick()
        // The large files row slides up over the space the child rows left.
        assertTrue(lowestWhileAnimating { -list.getChildAt(3).translationY } < -50f)
        assertFalse(list.isGroupExpanded(2))
        // Place 1 is the APK group again after the collapse, so this tap rechecks it; the choice
        // is now both caches, bigger.bin and old.apk.
        tapBox(1)

        clean.performClick()
        runMainLooper()
        val dialog = ShadowDialog.getLatestDialog()
        // Two files are named, old.apk and bigger.bin, alongside the two app caches.
        assertEquals("Delete 2 files?", dialog.findViewById<TextView>(R.id.dialog_delete_files_question).text.toString())
        dialog.findViewById<Button>(R.id.dialog_delete_files_yes_button).performClick()
        runMainLooper()
        assertTrue(screenIs(JunkListDeleteFragment::class.java))
        activity.onBackPressed()
        // Back is ignored while deleting is in progress.
        assertFalse(activity.isFinishing)

        // Each item is shown in turn while the deleting goes on in its own thread.
        val shown = mutableSetOf<String>()
        val text = activity.findViewById<TextView>(R.id.junk_list_delete_fragment_tv)
        val end = System.currentTimeMillis() + 15000
        // Every text shown is collected until the activity finishes, or until 15 seconds pass.
        while (!activity.isFinishing && System.currentTimeMillis() < end) {
            shown += text.text.toString()
            Thread.sleep(20)
            runMainLooper(20)
        }
        assertTrue(activity.isFinishing)
        // An empty text can show between items, so it is removed before the set is compared.
        assertEquals(setOf("Cleaning cache of Alpha...", "Cleaning cache of Beta...", "Removing file..."), shown - "")
        assertEquals(CompletedActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // Only the chosen files are gone: old.apk and bigger.bin. small.txt and the film remain.
        assertEquals(listOf(false, false, true, true), listOf(File(root, "old.apk"), bigger, small, film).map { it.exists() })
    }

    @Test
    fun emptyScansShowDoneAndBackLeavesFromChoice() {
        val rows = scanToChoice()
        // The done mark shows on the three scans that found nothing; the APK scan found old.apk.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE),
            rows.map { it.findViewById<View>(R.id.junk_list_scan_img_done).visibility })
        assertEquals(listOf(activity.getString(R.string.obsolete_apk)), titles())
        activity.onBackPressed()
        // On the choice screen, back leaves the activity.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun recreatedListScansAgainAndAScanLeftEarlyIgnoresItsResults() {
        scanToChoice()
        val scans = mutableListOf<Runnable>()
        // The recreated activity starts four new scans, which are caught here in a fresh list.
        ShadowPausedAsyncTask.overrideExecutor { scans += it }
        activity = controller.recreate().get()
        runMainLooper()
        assertTrue(screenIs(JunkListScanFragment::class.java))
        // The scan screen goes before its four scans end; their results find no view to fill.
        activity.replaceScreen(JunkListChoiceFragment(emptyList()) {})
        runMainLooper()
        // These results arrive after the scan screen has been replaced.
        scans.forEach { it.run() }
        runMainLooper(100)
        // The late results do not bring the scan screen back.
        assertTrue(screenIs(JunkListChoiceFragment::class.java))
    }

    @Test
    fun cacheGroupWithinTheHourAfterACleanListsAndCountsNothing() {
        // A checked type-1 app cache of 500 bytes, with no path.
        val cache = ChildItem("org.example.Alpha", "Alpha", ColorDrawable(Color.GREEN), 500, 1, "", true)
        assertEquals(500L, GroupItemCreator.fromCache(listOf(cache), CleanerApp.instance).total)
        // After the clean time is set to now, the same input gives a group with no rows and a
        // total of 0.
        CleanerApp.instance.prefManager.listJunkFilesLastOptimizedTime = System.currentTimeMillis()
        val group = GroupItemCreator.fromCache(listOf(cache), CleanerApp.instance)
        assertEquals(0, group.childItems.size)
        assertEquals(0L, group.total)
    }
}
