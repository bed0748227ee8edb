// Stand-in for Firebase Cloud Messaging's service: the intent it is started with (a delivered
// message, as FCM delivers it) becomes a RemoteMessage handed to onMessageReceived.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.IBinder

class RemoteMessage(private val extras: Bundle) {
    class Notification(val title: String?, val body: String?)

    val notification: Notification?
        get() = if (extras.containsKey(TITLE) || extras.containsKey(BODY))
            Notification(extras.getString(TITLE), extras.getString(BODY)) else null

    companion object {
        const val TITLE = "gcm.notification.title"
        const val BODY = "gcm.notification.body"
    }
}

abstract class FirebaseMessagingService : Service() {
    open fun onMessageReceived(remoteMessage: RemoteMessage) {}

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.extras?.let { onMessageReceived(RemoteMessage(it)) }
        stopSelf(startId)
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
