/*
 * Reports free bytes on one chosen volume: external storage when it is mounted, otherwise the data
 * directory. From API 29 on, it measures the app-specific external files directory instead of the
 * shared external root. It returns 0 when no activity is set.
 */
package com.elvalia.deviceinfo

import android.app.Activity
import android.os.Build
import android.os.Environment
import android.os.StatFs

class DiskHelper(var activity: Activity? = null) {

    fun getFreeDiskSpace(): Long {
        val act = activity ?: return 0

        val stat: StatFs
        val path: String?
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            if (Build.VERSION.SDK_INT >= 29) {
                val externalFilesDir = act.getExternalFilesDir(null)
                path = externalFilesDir?.absolutePath
                stat = StatFs(path)
            } else {
                path = Environment.getExternalStorageDirectory().absolutePath
                stat = StatFs(path)
            }
        } else {
            path = Environment.getDataDirectory().absolutePath
            stat = StatFs(path)
        }
        // Block size times available blocks gives bytes, so 4096 × 1000 blocks gives 4,096,000
        // bytes.
        return stat.blockSizeLong * stat.availableBlocksLong
    }
}
