/*
 * Returns this app's own versionName from its package info, or an empty string when the activity
 * or the version is missing.
 */
package com.elvalia.deviceinfo

import android.app.Activity

class BundleHelper(var activity: Activity? = null) {
    fun getBundleVersion(): String {
        val act = activity ?: return ""

        val packageManager = act.packageManager
        val pInfo = packageManager?.getPackageInfo(act.packageName, 0)
        return pInfo?.versionName ?: return ""
    }
}
