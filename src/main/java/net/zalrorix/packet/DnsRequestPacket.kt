/*
 * Holds a query's parsed IPv4 and UDP headers with its payload.
 */
package net.zalrorix.packet

class DnsRequestPacket(
    val ip: Ipv4Header,
    val udp: UdpHeader,
    val payload: ByteArray
)
