/*
 * Reports whether the active network is a connected Wi-Fi network.
 */
package com.payment.paymentsdk.device

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtils {
    @Suppress("DEPRECATION")
    fun isWifiConnected(context: Context): Boolean {
        // A missing service, no active network or a type other than Wi-Fi all give false.
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return manager?.activeNetworkInfo?.let { it.isConnected && it.type == ConnectivityManager.TYPE_WIFI } == true
    }
}
