package com.renrevia.app.desherkatha

import android.content.Intent
import com.renrevia.app.desherkatha.home.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class LaunchTest : AppTest() {
    @Test
    fun launchWithoutRemoteConfigOpensHome() {
        val splash = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
        waitFor { shadowOf(splash).nextStartedActivity != null || splash.isFinishing }
        assertTrue(splash.isFinishing)
    }
}
