/*
 * Drives PageActivity against a local NewsServer that serves folders of PDF pages from papers, and
 * checks the date it shows, its tabs (one per page) and each page's PDFView. The cases cover
 * today's pages, rows already in NewsDatabase, falling back to yesterday, no paper on either day,
 * a stopped server, a date picked in the dialog, and a broken file that Reload fetches again.
 * Tests lay files out as papers/<paper>/<yyyy-MM-dd>/pageN.pdf. waitFor polls a condition, so the
 * assertions after it only run once the UI has reached that state.
 */
package com.renrevia.app.desherkatha

import android.app.DatePickerDialog
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.github.barteksc.pdfviewer.PDFView
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.renrevia.app.desherkatha.database.NewsDatabase
import com.renrevia.app.desherkatha.model.NewsPaperListDB
import com.renrevia.app.desherkatha.pages.PageActivity
import java.io.File
import java.text.SimpleDateFormat
import newsserver.NewsServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

class PageTest : AppTest() {
    /**
     * Formats a day as the day of month, the short month name and the four-digit year in the
     * default locale, which is the form the date text views are compared against.
     */
    private fun date(offset: Int) = SimpleDateFormat("dd MMM yyyy").format(day(offset).time)

    /**
     * nightMode goes in as the string "false", not as a boolean extra.
     */
    private fun openPages(paperName: String = "DesherKatha") = Robolectric.buildActivity(
        PageActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), PageActivity::class.java)
            .putExtra("paperName", paperName).putExtra("nightMode", "false")
    ).setup().get()

    private fun PageActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * The ViewPager's children are the page views it has attached, so index 0 is page one here
     * because no test swipes.
     */
    private fun PageActivity.page(index: Int): View = findViewById<ViewPager>(R.id.viewPager).getChildAt(index)

    @Test
    fun pagesOfTodayAreShownInTabsAndLoaded() {
        val activity = openPages()
        val tabs = activity.findViewById<TabLayout>(R.id.tabs)
        // For today's DesherKatha, the server offers three pages, so three tabs appear.
        waitFor { tabs.tabCount == 3 }
        assertEquals("Page: 1", tabs.getTabAt(0)!!.text)
        assertEquals(date(0), activity.text(R.id.textViewDate))
        val pdf = activity.page(0).findViewById<PDFView>(R.id.pdfView)
        waitFor { pdf.visibility == View.VISIBLE }
        assertEquals(1, pdf.pageCount)
        // text_view reads 100% after a page loads and OOPS!! after a load fails, as the
        // broken-download test shows.
        assertEquals("100%", activity.page(0).findViewById<TextView>(R.id.text_view).text.toString())
        assertEquals(date(0), activity.page(0).findViewById<TextView>(R.id.text_view2).text.toString())
    }

    @Test
    fun storedPagesAreShownWithoutTheApi() {
        val url = "http://127.0.0.1:${server.port}/files/DesherKatha/stored.pdf"
        // Both rows are stored before the activity opens, so its first lookup finds them.
        background {
            val dao = NewsDatabase.getInstance(RuntimeEnvironment.getApplication()).newsDao
            // Both rows share one URL and date, so any count of two tabs can only come from the
            // two stored rows.
            dao.insert(NewsPaperListDB(2, url, "DesherKatha", date(0)))
            dao.insert(NewsPaperListDB(1, url, "DesherKatha", date(0)))
        }
        val activity = openPages()
        val tabs = activity.findViewById<TabLayout>(R.id.tabs)
        // Two tabs, not the three that the server gives for today's DesherKatha, show that the
        // stored rows were used.
        waitFor { tabs.tabCount == 2 }
    }

    @Test
    fun missingTodayFallsBackToYesterday() {
        // Only yesterday's folder exists for Other, so today's lookup finds nothing. copyTo with
        // true overwrites a page1.pdf left over from an earlier run.
        File(papers, "Other/" + SimpleDateFormat("yyyy-MM-dd").format(day(-1).time)).apply { mkdirs() }
            .let { File("stubs/newsserver/samples/page1.pdf").copyTo(File(it, "page1.pdf"), true) }
        val activity = openPages("Other")
        val tabs = activity.findViewById<TabLayout>(R.id.tabs)
        waitFor { tabs.tabCount == 1 }
        assertEquals(date(-1), activity.text(R.id.textViewDate))
        assertNotNull(find("Today's newspaper not yet published, Showing previous day's newspaper.", activity.window.decorView))
    }

    @Test
    fun noPaperOnEitherDayShowsSorry() {
        val activity = openPages("Nothing")
        // No folder exists for Nothing on either day. Both texts sit in one condition so that the
        // check waits for the final state, with yesterday's date and the error text together.
        waitFor { activity.text(R.id.textViewDate) == date(-1) && activity.text(R.id.textViewSmall) == "No Newspaper Available" }
        assertEquals("Sorry!!", activity.text(R.id.textViewBig))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.errorLayout).visibility)
    }

    @Test
    fun unreachableServerShowsNoInternet() {
        val port = server.port
        // Stopping the shared server makes every request fail. The finally block restarts a server
        // on the same port with the same folder so that later tests still reach it.
        server.stop()
        try {
            val activity = openPages()
            waitFor { activity.text(R.id.textViewBig) == "No Internet" }
            assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.errorLayout).visibility)
        } finally {
            server = NewsServer(port, papers).start()
        }
    }

    @Test
    fun pickedDateLoadsAfterTheInterstitial() {
        val activity = openPages()
        val tabs = activity.findViewById<TabLayout>(R.id.tabs)
        waitFor { tabs.tabCount == 3 }
        activity.findViewById<View>(R.id.btnDate).performClick()
        waitFor { ShadowDialog.getLatestDialog() is DatePickerDialog }
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH.
        day(-1).let { picker.updateDate(it.get(1), it.get(2), it.get(5)) }
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick()
        // Yesterday's DesherKatha has two pages, so two tabs prove the picked date replaced
        // today's three.
        waitFor { tabs.tabCount == 2 }
        assertEquals(date(-1), activity.text(R.id.textViewDate))
    }

    @Test
    fun failedDownloadShowsOopsAndReloadRetries() {
        val folder = File(papers, "Broken/" + SimpleDateFormat("yyyy-MM-dd").format(day(0).time)).apply { mkdirs() }
        // "not a pdf" lacks the %PDF- header, so the load reports an error, and the page shows
        // OOPS!! with Reload visible.
        val page = File(folder, "page1.pdf").apply { writeText("not a pdf") }
        val activity = openPages("Broken")
        waitFor { activity.findViewById<TabLayout>(R.id.tabs).tabCount == 1 }
        val view = activity.page(0)
        val reload = view.findViewById<View>(R.id.btnReload)
        waitFor { reload.visibility == View.VISIBLE }
        assertEquals("OOPS!!", view.findViewById<TextView>(R.id.text_view).text.toString())
        // The same path is overwritten with the valid sample before the click, so the retry
        // fetches the file again and this time loads one page.
        File("stubs/newsserver/samples/page1.pdf").copyTo(page, true)
        reload.performClick()
        val pdf = view.findViewById<PDFView>(R.id.pdfView)
        waitFor { pdf.visibility == View.VISIBLE }
        assertEquals("100%", view.findViewById<TextView>(R.id.text_view).text.toString())
    }
}
