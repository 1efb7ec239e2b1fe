/*
 * Drives the first launch under Robolectric, starting from SplashActivity. With consent, the test
 * follows the started MainActivity, checks its bottom navigation and draws its window into a PNG;
 * without consent, it checks the toast and that the first-open flag is kept. Each test builds its
 * activities itself after setUp has called prepareHost.
 */
package com.lorvono.boostercleaner

import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.Button
import android.widget.CheckBox
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.lorvono.boostercleaner.mvvm.views.main.MainActivity
import com.lorvono.boostercleaner.mvvm.views.other.activities.SplashActivity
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {

    @Before
    fun setUp() = prepareHost()

    @Test
    fun startsThroughPrivacyConsentIntoMainScreen() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Ticking the privacy box is expected to start a view of the privacy link. Reading that
        // start here takes it off the started-activity queue, so the read after the start button
        // gets the MainActivity start.
        splash.findViewById<CheckBox>(R.id.splashPrivacyCheckBox).performClick()
        assertEquals(splash.getString(R.string.privacy_link), shadowOf(splash).nextStartedActivity.dataString)
        splash.findViewById<Button>(R.id.splashStartButton).performClick()
        runMainLooper(15000)

        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(splash.isFinishing)
        // The no-consent test expects this flag still true, so it is accepting the privacy box
        // that clears it.
        assertFalse(CleanerApp.instance.prefManager.isFirstOpen)

        // Building from the splash's own intent gives MainActivity whatever that intent carries.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        runMainLooper()
        val nav = main.findViewById<BottomNavigationView>(R.id.nav_view)
        assertEquals(5, nav.menu.size())
        assertEquals(R.id.navigation_phone, nav.selectedItemId)

        val root = main.window.decorView
        // NATIVE graphics mode lets draw write real pixels; the bitmap takes the size of the decor
        // view after setup.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory; absoluteFile makes the printed path
        // complete.
        val png = File("target/main-screen.png").absoluteFile
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen written to $png")
    }

    @Test
    fun startWithoutConsentShowsToastAndStays() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        splash.findViewById<Button>(R.id.splashStartButton).performClick()
        runMainLooper(15000)

        assertEquals(splash.getString(R.string.you_must_accept_privacy), ShadowToast.getTextOfLatestToast())
        // Null here also shows that no privacy link was opened, since the box was never ticked.
        assertNull(shadowOf(splash).nextStartedActivity)
        assertTrue(CleanerApp.instance.prefManager.isFirstOpen)
    }
}
