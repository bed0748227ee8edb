package com.renrevia.app.desherkatha

import android.content.Intent
import android.view.View
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import androidx.viewpager.widget.ViewPager
import com.github.barteksc.pdfviewer.PDFView
import com.google.android.material.tabs.TabLayout
import com.renrevia.app.desherkatha.pages.PageActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class PageTest : AppTest() {
    private fun openPages() = Robolectric.buildActivity(
        PageActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), PageActivity::class.java)
            .putExtra("paperName", "DesherKatha").putExtra("nightMode", "false")
    ).setup().get()

    @Test
    fun pagesOfTodayAreShownInTabsAndLoaded() {
        val activity = openPages()
        val tabs = activity.findViewById<TabLayout>(R.id.tabs)
        waitFor { tabs.tabCount == 3 }
        assertEquals("Page: 1", tabs.getTabAt(0)!!.text)
        val pager = activity.findViewById<ViewPager>(R.id.viewPager)
        val pdf = pager.getChildAt(0).findViewById<PDFView>(R.id.pdfView)
        waitFor { pdf.visibility == View.VISIBLE }
        assertEquals(1, pdf.pageCount)
    }
}
