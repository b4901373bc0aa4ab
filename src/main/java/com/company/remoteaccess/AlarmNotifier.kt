/*
 * Posts at most one high-priority notification per alarm episode for each serial. process keeps a
 * per-serial flag in the "alarm_notified" preferences: a reading without alarm clears it, the
 * first alarm reading after that notifies and sets it, and later alarm readings return early. The
 * method is synchronized on the object, so concurrent callers in one process check and set the
 * flag one at a time.
 */
package com.company.remoteaccess

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat

/**
 * Уведомление об аварии: одно на аварию. Для каждого serial помнит, что уже уведомил,
 * и уведомляет снова только после показаний без аварии.
 */
object AlarmNotifier {

    private const val CHANNEL_ID = "alarms"

    @Synchronized
    fun process(context: Context, device: Device, live: DeviceLive) {
        val prefs = context.getSharedPreferences("alarm_notified", Context.MODE_PRIVATE)
        if (!live.alarm) {
            prefs.edit().remove(device.serial).apply()
            return
        }
        if (prefs.getBoolean(device.serial, false)) return
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The channel is created only on API 26 and later, and only when it does not exist yet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID,
                context.getString(R.string.alarm_channel_name), NotificationManager.IMPORTANCE_HIGH))
        }
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_stat_alarm)
            .setContentTitle(context.getString(R.string.alarm_notif_title, device.name))
            .setContentText(context.getString(R.string.alarm_notif_text, device.name))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .build()
        // The id comes from the serial, so a repeat notice for the same device replaces its
        // earlier one.
        manager.notify(device.serial.hashCode(), notification)
        prefs.edit().putBoolean(device.serial, true).apply()
    }
}
