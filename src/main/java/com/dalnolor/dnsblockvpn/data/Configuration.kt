/*
 * Top-level serializable settings bundle with a default for every field; the filters property uses
 * the serialized name hosts.
 */
package com.dalnolor.dnsblockvpn.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Configuration(
    val version: Int = 1,
    val autoStart: Boolean = false,
    @SerialName("hosts")
    val filters: Filters = Filters(),
    val dnsServers: DnsServers = DnsServers(),
    val appList: AppList = AppList(),
    val showNotification: Boolean = true,
)
