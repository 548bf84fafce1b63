package com.elvalia.deviceinfo

import android.app.Activity
import android.os.Environment
import java.io.File

class PathUtility(var activity: Activity? = null) {
    fun getExpansionFilePath(): String {
        // An empty string means either no activity or no obb directory path.
        val act = activity ?: return ""

        val obbDirPath = act.obbDir.absolutePath
        if (obbDirPath.isNullOrEmpty()) {
            System.err.println("Cannot retrieve obb files directory")
            return ""
        }
        return obbDirPath
    }


    // Gets the Documents directory on user's shared storage.
    // Creates the directory if it doesn't exist.
    // Returns an absolute path to the directory.
    // Return an empty string if the directory is not accessible or on error.
    fun getDocumentsDirectory(): String {
        // This is the Documents folder at the root of shared external storage, not an app-specific
        // directory.
        val path = File(
            Environment.getExternalStorageDirectory().toString() +
                    "/Documents"
        )
        // mkdir creates only the last level, so the storage root must already exist.
        return if (path.exists() || path.mkdir()) {
            // Either the directory exists or mkdir successfully
            // created the directory.
            path.absolutePath
        } else {
            ""
        }
    }

}
