/*
 * Turns incoming Firebase Cloud Messaging messages that carry a notification payload into a local
 * system notification. onMessageReceived ignores messages without that payload and hands the title
 * and body to showNotification. showNotification makes sure the channel exists, builds the
 * notification with the default notification sound and expanded body text, and attaches a
 * PendingIntent that opens SplashScreen. Every notification is posted under id 1, so a new message
 * replaces the one already shown instead of stacking.
 */
package com.renrevia.app.desherkatha

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build

import androidx.core.app.NotificationCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MyFirebaseMessagingService : FirebaseMessagingService() {
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Data-only messages post nothing; title or body can still be null on their own and are
        // passed on unchanged.
        if (remoteMessage.notification != null)
            showNotification(remoteMessage.notification?.title, remoteMessage.notification?.body)
    }

    private fun showNotification(title: String?, body: String?) {
        val notificationManager =
            applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from API 26. Creating a channel again with the same id leaves the
        // existing channel as it is, so this can run on every message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                NotificationChannel(
                    "TNOCH01",
                    "DesherKatha",
                    NotificationManager.IMPORTANCE_HIGH
                )
            )
        }
        val alarmSound: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        // The channel id here must match the one created above, or the notification has no channel
        // on API 26 and later.
        val notificationBuilder =
            NotificationCompat.Builder(applicationContext, "TNOCH01")
                .setSmallIcon(R.drawable.ic_logo)
                .setLargeIcon(BitmapFactory.decodeResource(resources, R.drawable.logo))
                .setTicker("Notification Alert!")
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(NotificationCompat.BigTextStyle().bigText(body))
                .setAutoCancel(false)
                .setSound(alarmSound)
        // This overrides the icon set in the chain: API 21 and below get the full logo drawable,
        // and newer versions get ic_logo.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(R.drawable.logo)
        } else {
            notificationBuilder.setSmallIcon(R.drawable.ic_logo)
        }
        val intent = Intent(this, SplashScreen::class.java)
        val stackBuilder = TaskStackBuilder.create(applicationContext)
        stackBuilder.addNextIntent(intent)
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent, refreshed in place.
        val resultPendingIntent =
            stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)
        notificationBuilder.setContentIntent(resultPendingIntent)
        notificationManager.notify(1, notificationBuilder.build())
    }
}
