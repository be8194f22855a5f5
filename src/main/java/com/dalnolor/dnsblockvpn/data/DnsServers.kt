/*
 * Serializable DNS server list with an overall enabled flag, seeded with Cloudflare enabled and
 * Quad9 disabled.
 */
package com.dalnolor.dnsblockvpn.data

import kotlinx.serialization.Serializable

@Serializable
data class DnsServers(
    val enabled: Boolean = true,
    val items: List<DnsServer> = defaultItems.toMutableList()
) {
    /**
     * A server counts only if it is both enabled and Standard, so with the defaults only
     * Cloudflare is returned.
     */
    val activeStandardServers: List<DnsServer>
        get() = items.filter { it.enabled && it.type == DnsServerType.Standard }

    companion object {
        private val defaultItems = listOf(
            DnsServer("Cloudflare", "1.1.1.1,1.0.0.1", true, DnsServerType.Standard),
            DnsServer("Quad9", "9.9.9.9", false, DnsServerType.Standard)
        )
    }
}
