/*
 * Serializable choice between the two DNS server kinds, Standard and Doh.
 */
package com.dalnolor.dnsblockvpn.data

import kotlinx.serialization.Serializable

@Serializable
enum class DnsServerType {
    Standard,
    Doh,
}
