/*
 * Runs as a sticky, bindable service so that, when the user removes the app's task, it can post a
 * high-priority notification. Callers bind through the binder from onBind and must set
 * contentTitle, contentText and notifyOnTaskRemoved beforehand. onTaskRemoved reads these fields,
 * builds the notification and its channel, and posts it.
 */
package com.galvemex.chb.control.find_headphones

import D.r_2
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.provider.Settings
import android.util.Log
import headphones.DeviceInfo
import headphones.NotificationBinder

class NotificationService : Service(), DeviceInfo {
    var contentTitle: String? = null
    var contentText: String? = null
    /**
     * While false, onTaskRemoved skips the notification and never reads the title or text.
     */
    var notifyOnTaskRemoved = false

    val binder = NotificationBinder(this)

    override fun onBind(intent: Intent?): IBinder = binder

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.i("NotificationService", "Service received start command")
        return START_STICKY
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        if (notifyOnTaskRemoved) {
            val title = contentTitle
            val text = contentText
            // Throws IllegalArgumentException if either field is null; it sits before the try
            // block, so the catch below does not absorb it.
            require(title != null && text != null)

            try {
                val intent = packageManager.getLaunchIntentForPackage(packageName)
                val pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE)
                
                val builder = r_2(this, "chili").apply {
                    G.icon = 2131230820

                    e = r_2.c(title)
                    f = r_2.c(text)

                    // Notification.FLAG_AUTO_CANCEL
                    d(16, false)

                    // Maximum priority
                    k = 2
                    g = pendingIntent
                    f(Settings.System.DEFAULT_NOTIFICATION_URI)
                }

                // Uses the same channel id as the builder; creating it again on each removal
                // leaves an existing channel's importance unchanged.
                val channel = NotificationChannel("chili", "Smart Control Plus", NotificationManager.IMPORTANCE_HIGH)

                val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.createNotificationChannel(channel)
                // A fixed id makes a later notification replace an earlier one.
                notificationManager.notify(148857, builder.b())

                Log.i("NotificationService", "Notification sent")
            } catch (exception: Exception) {
                Log.e("NotificationService", "Error while showing the notification", exception)
            }
        }

        super.onTaskRemoved(rootIntent)
    }
}
