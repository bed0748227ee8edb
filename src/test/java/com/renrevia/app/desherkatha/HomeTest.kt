/*
 * Robolectric tests of HomeActivity's home screen: the page count fetched from the news server and
 * kept in shared preferences and Room, the night switch, sharing, feedback, reset and Back. Each
 * test builds its own activity. The AppTest base serves three sample pages for today and two for
 * yesterday, so 3 is the expected count.
 */
package com.renrevia.app.desherkatha

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.Context
import android.content.Intent
import android.widget.Switch
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.renrevia.app.desherkatha.database.NewsDatabase
import com.renrevia.app.desherkatha.home.HomeActivity
import com.renrevia.app.desherkatha.model.NewsPaperListDB
import com.renrevia.app.desherkatha.pages.PageActivity
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class HomeTest : AppTest() {
    /**
     * Same format as the PaperDate that stored rows carry, so getAllWords can find today's pages.
     */
    private val today = SimpleDateFormat("dd-MMM-yyyy").format(Date())

    private fun openHome(): HomeActivity {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Runs one main-looper turn so that work posted during setup starts before the test reads
        // the screen.
        idle()
        return home
    }

    private fun HomeActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun homeShowsTodaysPageCountFromTheApi() {
        val home = openHome()
        val preferences = home.getSharedPreferences("DesherKatha", Context.MODE_PRIVATE)
        // The count arrives from a background fetch, so the test waits for the stored value before
        // checking the screen and the database.
        waitFor { preferences.getString("TotalPages", null) == "3" }
        assertEquals("3", home.text(R.id.txtPageNoKs))
        // Room refuses queries on the main thread, so the count is read on another thread.
        assertEquals(3, background { NewsDatabase.getInstance(home).newsDao.getAllWords(today, "DesherKatha").size })
    }

    @Test
    fun homeShowsTheStoredCountWhenTodayWasFetched() {
        // Marks today as already fetched with 12 pages; seeing 12 rather than the server's 3 shows
        // that the stored values are used.
        RuntimeEnvironment.getApplication().getSharedPreferences("DesherKatha", Context.MODE_PRIVATE).edit()
            .putString("Today", today).putString("TotalPages", "12").putString("PublishedAt", "01/02/2026").commit()
        val home = openHome()
        waitFor { home.text(R.id.txtPageNoKs) == "12" }
        assertEquals("01/02/2026", home.text(R.id.txtPubDateKs))
    }

    @Test
    fun homeSaysNotPublishedWhenTodayIsMissing() {
        // Empties the served paper folders; the finally block lays out both days again because
        // later tests share the same server.
        File(papers, "DesherKatha").listFiles()!!.forEach { it.deleteRecursively() }
        try {
            val home = openHome()
            waitFor { home.text(R.id.txtPubDateKs) == "Today's newspaper not yet Published" }
            assertEquals("0", home.text(R.id.txtPageNoKs))
        } finally {
            layOutPaper(0, 3)
            layOutPaper(-1, 2)
        }
    }

    @Test
    fun newspaperImageOpensThePagesThroughTheInterstitial() {
        val home = openHome()
        home.findViewById<Switch>(R.id.myswitch).isChecked = true
        home.findViewById<android.view.View>(R.id.btnNewsPaperImage).performClick()
        // Takes the last started activity, passing over any started before it.
        val intent = generateSequence { shadowOf(home).nextStartedActivity }.last()
        assertEquals(PageActivity::class.java.name, intent.component!!.className)
        assertEquals("DesherKatha", intent.getStringExtra("paperName"))
        // The switch's state travels as the string "true", not as a boolean.
        assertEquals("true", intent.getStringExtra("nightMode"))
    }

    @Test
    fun nightSwitchChangesTheLabelAndTellsOfNightMode() {
        val home = openHome()
        val switch = home.findViewById<Switch>(R.id.myswitch)
        switch.isChecked = true
        idle()
        assertEquals("Night Mode", home.text(R.id.txtMode))
        // Turning night mode on opens a dialog, which its button closes.
        click("Wow! That's Cool")
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        switch.isChecked = false
        // Switching off changes the label at once, with no looper turn.
        assertEquals("Day Mode", home.text(R.id.txtMode))
    }

    @Test
    fun shareAsksForPermissionThenSharesTextAndImage() {
        val home = openHome()
        home.findViewById<android.view.View>(R.id.btnShare).performClick()
        // Without the storage permission, the first tap only starts Dexter's permission request.
        assertEquals("com.karumi.dexter.DexterActivity", shadowOf(home).nextStartedActivity.component!!.className)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE)
        home.findViewById<android.view.View>(R.id.btnShare).performClick()
        // Once the permission is granted, a second tap opens a chooser around an image share that
        // carries the app's store id.
        val chooser = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("image/*", share.type)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("id=com.renrevia.app.desherkatha"))
    }

    @Test
    fun feedbackLeadsToTheStoreOrToAnEmail() {
        val home = openHome()
        home.findViewById<android.view.View>(R.id.btnFeedback).performClick()
        idle()
        click("Yes!")
        // Liking the app leads to the store page; disliking it leads to a prefilled email.
        click("Sure Thing!")
        assertEquals("market://details?id=com.renrevia.app.desherkatha", shadowOf(home).nextStartedActivity.dataString)
        home.findViewById<android.view.View>(R.id.btnFeedback).performClick()
        idle()
        click("Not Really")
        click("Yes Please!")
        val email = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, email.action)
        assertTrue(email.dataString!!.startsWith("mailto:feedback@newsapp-maker.example"))
        assertTrue(email.dataString!!.contains("body=Time"))
    }

    @Test
    fun resetClearsStoredPagesAndCacheAndFetchesTodayAgain() {
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val home = controller.get()
        val dao = NewsDatabase.getInstance(home).newsDao
        // Waits until today's first fetch is recorded, so it is done before the test adds its own
        // row and resets.
        waitFor { home.getSharedPreferences("DesherKatha", Context.MODE_PRIVATE).getString("Today", null) == today }
        // A row for another date, to show that the reset removes every row, not only today's.
        background { dao.insert(NewsPaperListDB(1, "http://x/p1.pdf", "DesherKatha", "01 Jan 2026")) }
        val cached = File(home.cacheDir, "p1.pdf").apply { writeText("%PDF-") }
        shadowOf(home).clickMenuItem(R.id.action_reset)
        waitFor { ShadowToast.getTextOfLatestToast() == "Your APP has been reset successfully!" }
        assertTrue(background { dao.getAllWords("01 Jan 2026", "DesherKatha").isEmpty() })
        assertFalse(cached.exists())
        // After clearing, the app fetches today's three pages again.
        waitFor { background { dao.getAllWords(today, "DesherKatha").size } == 3 }
        shadowOf(home).clickMenuItem(R.id.action_renrevia)
        assertEquals("http://www.newsapp-maker.example/", shadowOf(home).nextStartedActivity.dataString)
        // Ends by recreating the activity while the next reset is held at the database.
        resetThenLeave(home) { controller.recreate() }
    }

    @Test
    fun backOnHomeAsksBeforeExitingAndElsewhereNavigatesBack() {
        val home = openHome()
        home.onBackPressed()
        idle()
        click("No")
        assertFalse(home.isFinishing)
        home.onBackPressed()
        idle()
        click("Yes")
        assertTrue(home.isFinishing)

        val other = openHome()
        val navigation = other.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        navigation.selectedItemId = R.id.accountFragment
        idle()
        // Taken before Back, so an unchanged latest dialog shows that no exit question was asked.
        val dialog = ShadowDialog.getLatestDialog()
        other.onBackPressed()
        idle()
        assertFalse(other.isFinishing)
        assertEquals(dialog, ShadowDialog.getLatestDialog())
        // The account tab's views are gone, so Back left the account tab.
        assertNull(other.findViewById(R.id.btnLogin))
    }
}
