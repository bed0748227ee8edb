/*
 * Starts MyFirebaseMessagingService with intents that carry message extras and inspects what it
 * posts to the NotificationManager. A message with a title and body gives exactly one notification
 * on channel TNOCH01, and the notification's content intent opens SplashScreen. A message with
 * only a data extra posts nothing.
 */
package com.renrevia.app.desherkatha

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class MessagingTest : AppTest() {
    private val notifications = RuntimeEnvironment.getApplication()
        .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    private fun deliver(intent: Intent) =
        Robolectric.buildService(MyFirebaseMessagingService::class.java, intent).create().startCommand(0, 1)

    @Test
    fun notificationMessageIsPostedAndOpensTheSplash() {
        deliver(Intent().putExtra(RemoteMessage.TITLE, "Today's paper").putExtra(RemoteMessage.BODY, "Is out"))
        // single() also fails the test if more than one notification was posted.
        val notification = shadowOf(notifications).allNotifications.single()
        assertEquals("TNOCH01", notification.channelId)
        assertEquals("Today's paper", shadowOf(notification).contentTitle)
        // savedIntents holds the intents that the pending intent wraps; the last one is the
        // activity a tap would bring to the front.
        val opened = shadowOf(notification.contentIntent).savedIntents.last()
        assertEquals(SplashScreen::class.java.name, opened.component!!.className)
    }

    @Test
    fun dataOnlyMessagePostsNothing() {
        deliver(Intent().putExtra("edition", "evening"))
        assertTrue(shadowOf(notifications).allNotifications.isEmpty())
    }
}
