/*
 * Checks whether a package is installed and opens this app's details page in system settings, both
 * through the held activity. With no activity, the check returns false and the settings call does
 * nothing.
 */
package com.elvalia.deviceinfo

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings

class App(var activity: Activity? = null) {

    fun isAppInstalled(url: String?): Boolean {
        val act: Activity = activity ?: return false

        // A null or empty name is logged and reported as not installed, so it never reaches the
        // package manager.
        if (url.isNullOrEmpty()) {
            println("App.isAppInstalled: url is null or empty")
            return false
        }

        val packageManager = act.packageManager
        // getPackageInfo throws NameNotFoundException for an unknown package, so reaching true
        // means the package exists.
        return try {
            packageManager.getPackageInfo(url, PackageManager.GET_ACTIVITIES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    fun showAppSettings() {
        val act = activity ?: return

        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        val uri = Uri.fromParts("package", act.packageName, null)
        intent.data = uri
        act.startActivity(intent)
    }
}
