/*
 * Serializable DNS server entry whose addresses sit in one comma-separated string, stored under
 * the JSON key location.
 */
package com.dalnolor.dnsblockvpn.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DnsServer(
    val title: String = "",
    @SerialName("location")
    val addresses: String = "",
    val enabled: Boolean = false,
    val type: DnsServerType = DnsServerType.Standard
) {
    val addressList: List<String>
        get() = addresses.split(",")
            .map { it.trim() }
            .filter { it.isNotEmpty() }
}
