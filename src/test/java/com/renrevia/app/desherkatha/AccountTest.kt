/*
 * Robolectric tests of signing in on the account tab, of the Firestore rewards document kept for
 * each email, and of the earn tab. Each test builds HomeActivity and picks a tab by its
 * bottom-navigation item. It signs in by adding a device account to the shadow AccountManager and
 * replaying the sign-in activity's result into the activity. Tests that start a reset end through
 * resetThenLeave, so the reset's late answer meets a screen that has gone.
 */
package com.renrevia.app.desherkatha

import android.accounts.Account
import android.accounts.AccountManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.navigation.findNavController
import com.firebase.ui.auth.KickoffActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import com.renrevia.app.desherkatha.home.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

class AccountTest : AppTest() {
    private val rewards = FirebaseFirestore.getInstance().collection("rewards")

    /**
     * Kept from the last openTab so a test can recreate that activity.
     */
    private lateinit var controller: ActivityController<HomeActivity>

    private fun openTab(tab: Int): HomeActivity {
        controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val home = controller.get()
        home.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = tab
        // Lets the navigation's fragment change run, so the tab's views exist before they are
        // read.
        idle()
        return home
    }

    private fun HomeActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Taps login and runs the sign-in activity it opens, handing its answer back. */
    private fun signIn(home: HomeActivity, email: String?) {
        // With a null email no account is added, so the sign-in activity has none to offer and
        // answers as cancelled.
        email?.let {
            val account = Account(it, "com.google")
            val accounts = AccountManager.get(home)
            shadowOf(accounts).addAccount(account)
            accounts.setUserData(account, "displayName", "Asha Roy")
        }
        home.findViewById<View>(R.id.btnLogin).performClick()
        // The login tap starts an activity for result; the test runs that activity and feeds its
        // result code and data back as if it had finished.
        val request = shadowOf(home).nextStartedActivityForResult.intent
        val kickoff = Robolectric.buildActivity(KickoffActivity::class.java, Intent(request)).setup().get()
        shadowOf(home).receiveResult(request, shadowOf(kickoff).resultCode, shadowOf(kickoff).resultIntent)
        idle()
    }

    /**
     * Reads the task's result at once, without waiting; a missing document gives null data, which
     * the callers turn into a failure with !!.
     */
    private fun points(email: String) = rewards.document(email).get().result!!.data

    @Test
    fun signInShowsTheUserAndCreatesTheRewardsDocument() {
        val home = openTab(R.id.accountFragment)
        assertEquals("Please Login to your account", home.text(R.id.txtName))
        signIn(home, "asha@example.com")
        assertEquals("Asha Roy", home.text(R.id.txtName))
        assertEquals("asha@example.com", home.text(R.id.txtEmail))
        assertEquals("Asha Roy", home.text(R.id.txtNameNew))
        assertTrue(home.findViewById<View>(R.id.btnLogout).isEnabled)
        assertFalse(home.findViewById<View>(R.id.btnLogin).isEnabled)
        val document = points("asha@example.com")!!
        // A new document starts with currentPoint "0", stored as a string, and a messaging token.
        assertEquals("0", document["currentPoint"])
        assertTrue(document["fcmID"].toString().startsWith("token-"))

        home.findViewById<View>(R.id.btnLogout).performClick()
        // Sign-out answers later, so the test waits for the user to clear before reading the
        // texts.
        waitFor { FirebaseAuth.getInstance().currentUser == null }
        assertEquals("Please Login to your account", home.text(R.id.txtName))
        assertEquals(home.getString(R.string.e_paper_name), home.text(R.id.txtNameNew))
        assertTrue(home.findViewById<View>(R.id.btnLogin).isEnabled)

        // The screen turns before sign-out answers, so the answer reaches a fragment that has left.
        signIn(home, null)
        home.findViewById<View>(R.id.btnLogout).performClick()
        // recreate destroys the activity and builds a new one, which controller.get() then
        // returns.
        controller.recreate()
        idle()
        assertEquals("Please Login to your account", controller.get().text(R.id.txtName))
    }

    @Test
    fun signInAgainKeepsThePointsAndMergesTheToken() {
        // Seeds an existing user's document, to check that sign-in keeps the points and replaces
        // only the token.
        rewards.document("ravi@example.com").set(mapOf("currentPoint" to "40", "totalPoint" to "90", "fcmID" to "old"))
        signIn(openTab(R.id.accountFragment), "ravi@example.com")
        val document = points("ravi@example.com")!!
        assertEquals("40", document["currentPoint"])
        assertTrue(document["fcmID"] != "old")
        // A newly built activity still shows the name, so the sign-in outlives the activity.
        assertEquals("Asha Roy", openTab(R.id.homeFragment).text(R.id.txtNameNew))
    }

    @Test
    fun signInWithoutAnAccountIsCancelled() {
        val home = openTab(R.id.accountFragment)
        signIn(home, null)
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertEquals("Please Login to your account", home.text(R.id.txtName))
        assertTrue(home.findViewById<View>(R.id.btnLogin).isEnabled)
    }

    @Test
    fun earnWhenSignedOutGoesToAccount() {
        val home = openTab(R.id.earnFragment)
        // Choosing earn while signed out ends on the account destination instead.
        assertEquals(R.id.accountFragment, home.findNavController(R.id.homeNavFragment).currentDestination!!.id)
        shadowOf(home).clickMenuItem(R.id.action_reset)
        waitFor { ShadowToast.getTextOfLatestToast() == "Your APP has been reset successfully!" }
        resetThenLeave(home) { home.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.homeFragment }
    }

    @Test
    fun earnShowsLivePointsAndTheRewardRaisesThem() {
        val home = openTab(R.id.accountFragment)
        signIn(home, "mina@example.com")
        rewards.document("mina@example.com").set(mapOf("currentPoint" to "7", "totalPoint" to "30"), SetOptions.merge())
        home.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.earnFragment
        // Runs one main-thread task at a time until the earn fragment's view is inflated.
        while (home.findViewById<View>(R.id.btnAds) == null) shadowOf(Looper.getMainLooper()).runOneTask()
        val button = home.findViewById<TextView>(R.id.btnAds)
        button.performClick()
        assertEquals("Please Wait. Rewards not yet loaded.", ShadowToast.getTextOfLatestToast())
        // Points of "7" and the changed label show that the live document and a loaded reward are
        // both in place.
        waitFor { home.text(R.id.txtReward) == "7" && button.text == "Earn More Coins" }
        button.performClick()
        waitFor { home.text(R.id.txtReward) != "7" }
        // For example, a reward of 15 shows 22 points, and a total of 45 both on screen and in the
        // stored document.
        val reward = home.text(R.id.txtReward).toInt() - 7
        assertTrue(reward in 10..20)
        assertEquals((30 + reward).toString(), home.text(R.id.textView18))
        assertEquals((30 + reward).toString(), points("mina@example.com")!!["totalPoint"])
        click("Wow! That Really Cool")
        shadowOf(home).clickMenuItem(R.id.action_renrevia)
        assertEquals("http://www.company.example/", shadowOf(home).nextStartedActivity.dataString)
        resetThenLeave(home) { home.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.homeFragment }
    }
}
