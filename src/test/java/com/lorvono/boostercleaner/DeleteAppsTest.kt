package com.lorvono.boostercleaner

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorvono.boostercleaner.mvvm.views.main.MainActivity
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
    private val apps = listOf("Alpha" to 1_600_000_000_000L, "Beta" to 1_650_000_000_000L, "Gamma" to 1_700_000_000_000L)
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var recycler: RecyclerView

    @Before
    fun setUp() {
        prepareHost()
        val pm = shadowOf(CleanerApp.instance.packageManager)
        apps.forEach { (title, installed) ->
            pm.installPackage(PackageInfo().apply {
                packageName = "org.example.${title.lowercase()}"
                firstInstallTime = installed
                applicationInfo = ApplicationInfo().apply { packageName = this@apply.packageName; nonLocalizedLabel = title }
            })
        }
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.get().findViewById<View>(R.id.navigation_delete_apps).performClick()
        recycler = controller.get().findViewById(R.id.delete_apps_recycler)
        waitFor { recycler.childCount == 3 }
    }

    /** Runs the main looper until the apps list, loaded on its own thread, has come back. */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!condition() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            runMainLooper(50)
        }
        assertTrue(condition())
    }

    private fun row(title: String) = (0 until recycler.childCount).map { recycler.getChildAt(it) }
        .first { it.findViewById<TextView>(R.id.tvName).text == title }

    private val button get() = controller.get().findViewById<Button>(R.id.delete_apps_button)

    /** Checks two apps, sees the count on the button and deletes them; gives the requests sent. */
    private fun deleteAlphaAndGamma(): List<Intent> {
        row("Alpha").findViewById<CheckBox>(R.id.ckItem).performClick()
        row("Gamma").findViewById<CheckBox>(R.id.ckItem).performClick()
        runMainLooper()
        assertEquals("${CleanerApp.instance.getString(R.string.delete_apps)} (2)", button.text.toString())
        assertTrue(button.isEnabled)
        button.performClick()
        return startedIntents()
    }

    private fun startedIntents() = generateSequence { shadowOf(controller.get()).nextStartedActivity }.toList()

    /** Leaves the app for the uninstall screens and comes back, waiting for the list to reload. */
    private fun comeBack(expectedRows: Int) {
        controller.pause().stop().restart().start().resume()
        waitFor { recycler.childCount == expectedRows && button.text.endsWith("(0)") }
        runMainLooper(1000)
    }

    @Test
    fun listsAppsCountsChoiceAndUninstallsThenOpensResultScreen() {
        apps.forEach { (title, installed) ->
            val row = row(title)
            assertEquals(DateFormat.getDateInstance().format(Date(installed)), row.findViewById<TextView>(R.id.tvSize).text)
            assertNotNull(row.findViewById<ImageView>(R.id.imgIconApp).drawable)
        }
        assertFalse(button.isEnabled)

        val beta = row("Beta").findViewById<CheckBox>(R.id.ckItem)
        beta.performClick()
        beta.performClick()
        runMainLooper()
        assertFalse(button.isEnabled)

        val requests = deleteAlphaAndGamma()
        assertEquals(listOf(Intent.ACTION_UNINSTALL_PACKAGE, Intent.ACTION_UNINSTALL_PACKAGE), requests.map { it.action })
        assertEquals(setOf("package:org.example.alpha", "package:org.example.gamma"), requests.map { it.dataString }.toSet())

        val pm = shadowOf(CleanerApp.instance.packageManager)
        pm.deletePackage("org.example.alpha")
        pm.deletePackage("org.example.gamma")
        comeBack(1)
        assertEquals(listOf(CompletedActivity::class.java.name), startedIntents().map { it.component?.className })
    }

    @Test
    fun comingBackWithNothingRemovedOpensNoResultScreen() {
        assertEquals(2, deleteAlphaAndGamma().size)
        comeBack(3)
        assertTrue(startedIntents().isEmpty())
    }
}
