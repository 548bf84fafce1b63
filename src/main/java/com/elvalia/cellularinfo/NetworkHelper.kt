/*
 * Reads the current network's country code and its link bandwidth from the telephony and
 * connectivity services of the held activity. Both public bandwidth getters go through one private
 * lookup, which uses a private enum to choose the direction. The activity must be set before any
 * call: without it, the country code comes back empty and the bandwidth comes back as -1.
 */
package com.elvalia.cellularinfo

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.telephony.TelephonyManager

class NetworkHelper(var activity: Activity? = null) {

    fun getCellularNetworkCountryCode(): String {
        val act = activity ?: return ""

        val tm: TelephonyManager = act.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        var countryCode: String = tm.networkCountryIso

        // Only non-empty codes are upper-cased, so "fr" becomes "FR", while an empty code is
        // returned unchanged as "".
        if (!countryCode.isEmpty()) {
            countryCode = countryCode.uppercase() // Normalization
        }
        return countryCode
    }

    fun getLinkDownstreamBandwidthKbps(): Int {
        return getLinkBandwidthKbps(BandwidthType.DOWNSTREAM)
    }

    fun getLinkUpstreamBandwidthKbps(): Int {
        return getLinkBandwidthKbps(BandwidthType.UPSTREAM)
    }

    /**
     * Returns the chosen rate of the first network, in allNetworks order, that is mobile or Wi-Fi
     * and connected, and ignores any later match; -1 means no activity and 0 means no network
     * qualified.
     */
    private fun getLinkBandwidthKbps(bandwidth: BandwidthType): Int {
        val act: Activity = activity ?: return -1

        val cm = act.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networks = cm.allNetworks

        for (network in networks) {
            val networkInfo = cm.getNetworkInfo(network)
            if (networkInfo!!.type == ConnectivityManager.TYPE_MOBILE
                || networkInfo.type == ConnectivityManager.TYPE_WIFI
            ) {
                if (networkInfo.state == NetworkInfo.State.CONNECTED) {
                    val nc = cm.getNetworkCapabilities(network)
                    return when (bandwidth) {
                        BandwidthType.DOWNSTREAM -> nc!!.linkDownstreamBandwidthKbps
                        BandwidthType.UPSTREAM -> nc!!.linkUpstreamBandwidthKbps
                    }
                }
            }
        }
        return 0
    }

    private enum class BandwidthType {
        UPSTREAM,
        DOWNSTREAM,
    }
}
