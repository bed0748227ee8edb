package com.renrevia.app.desherkatha

import android.widget.TextView
import com.renrevia.app.desherkatha.home.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class HomeTest : AppTest() {
    @Test
    fun homeShowsTodaysPageCountFromTheApi() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val preferences = home.getSharedPreferences("DesherKatha", 0)
        waitFor { preferences.getString("TotalPages", null) == "3" }
        assertEquals("3", home.findViewById<TextView>(R.id.txtPageNoKs).text.toString())
    }
}
