/*
 * Upstream DNS server given as an address string and a UDP port.
 */
package app.forwarder

sealed class UpstreamAddress {
    data class Standard(val address: String, val port: Int) : UpstreamAddress()
}
