/*
 * Launches SplashScreen under Robolectric and checks where the splash goes. It opens HomeActivity
 * when the remote latest version code is missing or "1", and it shows an update prompt when the
 * code is "2". launch writes the version code into a temporary properties file and points the
 * remoteConfig.file system property at it before the activity is built, so that order matters.
 * assertOpensHome then drains the activities the splash started. With null, no file is written and
 * the property is left as it was; the first test calls that case a failed fetch.
 */
package com.renrevia.app.desherkatha

import android.content.Intent
import com.google.firebase.messaging.FirebaseMessaging
import com.renrevia.app.desherkatha.home.HomeActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class LaunchTest : AppTest() {
    private fun launch(latestVersionCode: String?): SplashScreen {
        latestVersionCode?.let {
            // createTempFile gives a fresh path on each call, and the file holds one line; for
            // example, launch("2") writes ANDROID_LATEST_VERSION_CODE=2.
            val file = File.createTempFile("remote", ".properties").apply { writeText("ANDROID_LATEST_VERSION_CODE=$it\n") }
            // This must be set before buildActivity below, because setup() creates, starts and
            // resumes the splash right there.
            System.setProperty("remoteConfig.file", file.path)
        }
        val splash = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
        // idle() runs a fixed twenty times rather than until some condition holds, so posted work
        // from the launch gets turns to run before the checks.
        repeat(20) { idle() }
        return splash
    }

    private fun assertOpensHome(splash: SplashScreen) {
        // nextStartedActivity removes and returns each started intent in turn and gives null when
        // none are left, which ends the sequence, so HomeActivity is found even if other
        // activities were started before it.
        val started = generateSequence { shadowOf(splash).nextStartedActivity }.toList()
        assertTrue(started.any { it.component?.className == HomeActivity::class.java.name })
        assertTrue(splash.isFinishing)
    }

    @Test
    fun failedFetchOpensHomeAndSubscribesToAllDevices() {
        assertOpensHome(launch(null))
        // The topics are read from the process-wide FirebaseMessaging instance, the same one the
        // launch subscribed through.
        assertTrue("allDevices" in FirebaseMessaging.getInstance().topics)
    }

    @Test
    fun sameVersionOpensHome() = assertOpensHome(launch("1"))

    @Test
    fun newerVersionAsksToUpdate() {
        val splash = launch("2")
        assertNotNull(find("New Updates available on Playstore"))
        click("Update")
        val update = shadowOf(splash).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, update.action)
        assertEquals("market://details?id=com.renrevia.app.desherkatha", update.dataString)
        // Opening the store does not finish the splash; only Cancel does, and the latest dialog
        // still reports showing after that.
        assertFalse(splash.isFinishing)
        click("Cancel")
        assertTrue(splash.isFinishing)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }
}
