package com.elvalia.deviceinfo

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationManagerCompat

class NotificationHelper(var activity: Activity? = null) {

    /**
     * True only when notifications are switched off for the whole app; individually blocked
     * channels never make it true.
     */
    fun isPushDisabledBySystemWideSettings(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = activity?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager? ?: return false

            if (!notificationManager.areNotificationsEnabled()) {
                return true
            }

            val channels = notificationManager.notificationChannels

            // Stops at the first blocked channel; the outcome does not affect the result
            for (channel in channels) {
                if (channel.importance == NotificationManager.IMPORTANCE_NONE) {
                    break
                }
            }

        } else {
            // Before O
            // Use a support library to check if notifications are enabled
            val notificationManagerCompat: NotificationManagerCompat = NotificationManagerCompat.from(activity ?: return false);
            if (!notificationManagerCompat.areNotificationsEnabled()) {
                return true
            }
        }
        // Reached when notifications are enabled at app level on either API branch.
        return false
    }
}
