/*
 * Stores an auth credentials string in a private SharedPreferences file and lets Android's backup
 * service copy and restore that file. onCreate runs when the system creates the agent and
 * registers a SharedPreferencesBackupHelper for the file. onBackup saves the string and asks
 * BackupManager to schedule a backup, and onRestore reads the saved string back. Set activity
 * first: otherwise onBackup does nothing and onRestore returns an empty string.
 */
package com.elvalia.userinfo

import android.app.Activity
import android.app.backup.BackupAgentHelper
import android.app.backup.BackupManager
import android.app.backup.SharedPreferencesBackupHelper
import android.content.Context
import android.content.SharedPreferences

class BackupCredentialsHelper(var activity: Activity? = null) : BackupAgentHelper() {
    override fun onCreate() {
        super.onCreate()
        val prefInstance =
            SharedPreferencesBackupHelper(/* context = */ this, /* ...prefsFileNames = */
                PREF_FILE_NAME
            )
        addHelper(AUTH_KEY, prefInstance)
        println("BackupCredentialsHelper: Backup agent's helper allocated!")
    }

    fun onBackup(newCredentials: String?) {
        if (activity == null) return
        val credentialsEmpty = newCredentials.isNullOrEmpty()
        if (credentialsEmpty) {
            println("BackupCredentialsHelper: Auth credentials are null. Failed to backup!")
            return
        }
        val sharedPref = activity!!.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
        val sharedPrefEditor: SharedPreferences.Editor = sharedPref.edit()
        sharedPrefEditor.putString(AUTH_KEY, newCredentials)
        sharedPrefEditor.apply()
        // dataChanged only flags the package, and the system runs the backup later, reading the
        // file through the registered helper.
        triggerDataChange()
    }

    private fun triggerDataChange() {
        BackupManager(activity!!).apply {
            dataChanged()
            println("BackupCredentialsHelper: Scheduling credentials backup...")
        }
    }

    fun onRestore(): String {
        if (activity == null) return ""
        val sharedPref = activity!!.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
        val parsedCredentials = sharedPref.getString(AUTH_KEY, "")!!
        // Callers get the same empty string when activity is unset and when nothing was saved.
        if (parsedCredentials.isEmpty()) {
            println("BackupCredentialsHelper: Returned Empty Credentials!")
            return ""
        }
        return parsedCredentials
    }
}
