/*
 * Tests the delete-apps tab of MainActivity against three fake packages with different
 * first-install times. setUp installs them in Robolectric's package manager, opens the tab and
 * waits until all three are listed; the helpers find a row by its title and drain the
 * started-activity queue. The tests check the order and dates of the rows, the choice count on the
 * button and the uninstall requests it sends. They also check that CompletedActivity opens only
 * when chosen apps are gone on return, and that a refresh made while the fragment has no view
 * still reaches its next view.
 */
package com.lorvono.boostercleaner

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.lorvono.boostercleaner.mvvm.viewmodels.DeleteAppViewModel
import com.lorvono.boostercleaner.mvvm.views.main.MainActivity
import com.lorvono.boostercleaner.mvvm.views.main.fragments.DeleteAppsFragment
import com.lorvono.boostercleaner.mvvm.views.other.activities.CompletedActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.text.DateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class DeleteAppsTest {
    /**
     * Install times rise from Alpha to Gamma, so newest-first order is the reverse of this map.
     */
    private val installed = mapOf("Alpha" to 1_600_000_000_000L, "Beta" to 1_650_000_000_000L, "Gamma" to 1_700_000_000_000L)
    private lateinit var controller: ActivityController<MainActivity>
    private val recycler get() = controller.get().findViewById<RecyclerView>(R.id.delete_apps_recycler)
    private val button get() = controller.get().findViewById<Button>(R.id.delete_apps_button)
    /**
     * The list is searched by title because its order on screen differs from the map's order.
     */
    private fun row(title: String) = (0 until recycler.childCount).map { recycler.getChildAt(it) }
        .first { it.findViewById<TextView>(R.id.tvName).text == title }
    /**
     * generateSequence stops at the first null, and each read removes one start, so this returns
     * every start since the last call and leaves the queue empty.
     */
    private fun startedIntents() = generateSequence { shadowOf(controller.get()).nextStartedActivity }.toList()

    @Before
    fun setUp() {
        prepareHost()
        for ((name, time) in installed) {
            // nonLocalizedLabel supplies the name that the rows are expected to show.
            val info = ApplicationInfo().apply { packageName = "org.example.$name"; nonLocalizedLabel = name }
            shadowOf(CleanerApp.instance.packageManager)
                .installPackage(PackageInfo().apply { packageName = info.packageName; applicationInfo = info; firstInstallTime = time })
        }
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.get().findViewById<View>(R.id.navigation_delete_apps).performClick()
        waitForList(3)
    }

    /** Runs the main looper until the list, loaded on its own thread, shows the given number of apps, none chosen. */
    private fun waitForList(apps: Int) {
        val end = System.currentTimeMillis() + 10000
        // Both conditions must hold, the row count and no choice shown as "(0)", because the list
        // fills on another thread; after 10 seconds the loop gives up and the assert below reports
        // the count.
        while (!(recycler.childCount == apps && button.text.endsWith("(0)")) && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            runMainLooper(50)
        }
        assertEquals(apps, recycler.childCount)
        runMainLooper(1000)
    }

    /** Checks Alpha and Gamma, sees the count on the button and deletes them; gives the requests sent. */
    private fun deleteAlphaAndGamma(): List<Intent> {
        row("Alpha").findViewById<CheckBox>(R.id.ckItem).performClick()
        row("Gamma").findViewById<CheckBox>(R.id.ckItem).performClick()
        runMainLooper()
        // The button text is the delete_apps string followed by the number chosen, here "(2)".
        assertEquals("${CleanerApp.instance.getString(R.string.delete_apps)} (2)", button.text.toString())
        assertTrue(button.isEnabled)
        button.performClick()
        return startedIntents()
    }

    @Test
    fun listsAppsCountsChoiceAndUninstallsThenOpensResultScreen() {
        // Newest first: Gamma 1_700_000_000_000, then Beta 1_650_000_000_000, then Alpha
        // 1_600_000_000_000.
        assertEquals(listOf("Gamma", "Beta", "Alpha"), (0 until recycler.childCount).map { recycler.getChildAt(it).findViewById<TextView>(R.id.tvName).text.toString() })
        for ((name, time) in installed) {
            // The tvSize field of these rows holds the install date, formatted in the default date
            // style, not a size.
            assertEquals(DateFormat.getDateInstance().format(Date(time)), row(name).findViewById<TextView>(R.id.tvSize).text)
            assertNotNull(row(name).findViewById<ImageView>(R.id.imgIconApp).drawable)
        }
        assertFalse(button.isEnabled)
        // Two clicks on Beta check and then uncheck it, which leaves nothing chosen, so the button
        // stays disabled.
        repeat(2) { row("Beta").findViewById<CheckBox>(R.id.ckItem).performClick() }
        runMainLooper()
        assertFalse(button.isEnabled)

        val requests = deleteAlphaAndGamma()
        assertEquals(List(2) { Intent.ACTION_UNINSTALL_PACKAGE }, requests.map { it.action })
        // One uninstall request goes out for each chosen app, with a package: URI naming it.
        assertEquals(setOf("package:org.example.Alpha", "package:org.example.Gamma"), requests.map { it.dataString }.toSet())

        // The uninstall intents are only recorded, so the packages are removed here as if the user
        // had confirmed.
        listOf("Alpha", "Gamma").forEach { shadowOf(CleanerApp.instance.packageManager).deletePackage("org.example.$it") }
        // Running the lifecycle back to resumed is how the screen sees the return from the
        // uninstall requests; the list then reloads to one app.
        controller.pause().stop().restart().start().resume()
        waitForList(1)
        // Exactly one start follows, and it is the result screen.
        assertEquals(listOf(CompletedActivity::class.java.name), startedIntents().map { it.component?.className })
    }

    @Test
    fun comingBackWithNothingRemovedOpensNoResultScreen() {
        // Both requests are sent, but the packages stay installed this time.
        assertEquals(2, deleteAlphaAndGamma().size)
        controller.pause().stop().restart().start().resume()
        waitForList(3)
        assertTrue(startedIntents().isEmpty())
    }

    @Test
    fun refreshWhileTheViewIsGoneReachesTheNextView() {
        val fm = controller.get().supportFragmentManager
        val fragment = fm.findFragmentByTag(DeleteAppsFragment::class.java.name)!!
        // Detaching destroys the fragment's view but keeps the fragment and its ViewModel.
        fm.beginTransaction().detach(fragment).commitNow()
        // update is called with an empty block while there is no view; after the attach, the new
        // view must still show all three apps.
        ViewModelProvider(fragment)[DeleteAppViewModel::class.java].update {}
        runMainLooper()
        fm.beginTransaction().attach(fragment).commitNow()
        waitForList(3)
    }
}
