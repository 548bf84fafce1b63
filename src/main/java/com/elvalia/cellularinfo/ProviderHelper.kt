/*
 * Returns the operator name of the current network from TelephonyManager, or an empty string when
 * no activity is set.
 */
package com.elvalia.cellularinfo

import android.app.Activity
import android.content.Context
import android.telephony.TelephonyManager

class ProviderHelper(var activity: Activity? = null) {

    fun getCellularProviderName(): String {
        val act = activity ?: return ""

        val tm = act.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        return tm.networkOperatorName
    }
}
