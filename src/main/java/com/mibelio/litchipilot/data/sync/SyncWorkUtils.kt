/*
 * Helper functions for the sync worker: the network constraint its requests use and the
 * notification WorkManager shows when the job runs in the foreground.
 */
package com.mibelio.litchipilot.data.sync

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.work.Constraints
import androidx.work.ForegroundInfo
import androidx.work.NetworkType
import com.mibelio.litchifordji.R

fun createConstraints(): Constraints = Constraints.Builder()
    .setRequiredNetworkType(NetworkType.CONNECTED)
    .build()

@SuppressLint("NewApi")
fun Context.createForegroundInfo(): ForegroundInfo {
    val notification = createNotification(this)
    // The notification id is fixed at 1, so each foreground sync reuses the same notification
    // slot.
    return ForegroundInfo(1, notification)
}

@SuppressLint("NewApi")
private fun createNotification(context: Context): Notification {
    // Notification channels exist only from API 26 onward. Calling createNotificationChannel again
    // with the same id does not create a duplicate channel.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val name = context.getString(R.string.sync_notification_channel_name)
        val description = context.getString(R.string.sync_notification_channel_description)
        val importance = NotificationManager.IMPORTANCE_DEFAULT
        val channel = NotificationChannel("SyncNotificationChannel", name, importance).apply {
            this.description = description
        }
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
        notificationManager?.createNotificationChannel(channel)
    }

    // This channel id must match the one registered above. Below API 26 the id is ignored and the
    // priority set here applies instead.
    return NotificationCompat.Builder(context, "SyncNotificationChannel")
        .setSmallIcon(R.drawable.ic_notification)
        .setContentTitle(context.getString(R.string.sync_notification_title))
        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
        .build()
}
