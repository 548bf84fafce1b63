/*
 * Returns the device's ANDROID_ID from secure settings, or an empty string when no activity is set
 * or the setting is empty.
 */
package com.elvalia.deviceinfo

import android.annotation.SuppressLint
import android.app.Activity
import android.provider.Settings

class IDHelper(var activity: Activity? = null) {

    /**
     * The lint suppression covers reading this hardware-tied identifier.
     */
    @SuppressLint("HardwareIds")
    fun getUniqueDeviceIdentifier(): String {
        val act: Activity = activity ?: return ""

        val uniqueIdentifier =
            Settings.Secure.getString(act.contentResolver, Settings.Secure.ANDROID_ID)

        return if (uniqueIdentifier.isEmpty()) {
            ""
        } else {
            uniqueIdentifier
        }
    }
}
