package com.dalnolor.dnsblockvpn.vpn

import android.net.NetworkCapabilities

/** Names of the NetworkCapabilities transports, indexed by their constant. */
object TransportNames {
    val names = listOf(
        "CELLULAR", "WIFI", "BLUETOOTH", "ETHERNET", "VPN", "WIFI_AWARE", "LOWPAN", "TEST", "USB",
    )

    fun transportsOf(capabilities: NetworkCapabilities): IntArray =
        names.indices.filter { capabilities.hasTransport(it) }.toIntArray()
}
