/*
 * Holds a process-wide debug flag and logs under one tag. Debug messages print only while the flag
 * is set, but warnings and errors always print.
 */
package com.calranor.orion.monetisationcore;

import android.util.Log;

public class Utils {
    private static final String TAG = "MonetisationCore";
    /**
     * False until setEnableDebug is called.
     */
    private static boolean enableDebug = false;

    public static boolean isEnableDebug() {
        return enableDebug;
    }

    public static void setEnableDebug(boolean enableDebug) {
        Utils.enableDebug = enableDebug;
    }

    public static void Log(String message) {
        if(Utils.isEnableDebug()) {
            android.util.Log.d(TAG, message);
        }
    }

    public static void LogWarning(String message) {
        android.util.Log.w(TAG, message);
    }

    public static void LogError(String message) {
        android.util.Log.e(TAG, message);
    }
}
