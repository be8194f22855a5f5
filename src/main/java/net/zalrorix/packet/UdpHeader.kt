/*
 * Reads and writes the 8-byte UDP header. parse checks the length field against the bytes
 * available. writeHeader fills in a checksum over the IPv4 pseudo header and the datagram already
 * in the buffer.
 */
package net.zalrorix.packet

class UdpHeader(
    val sourcePort: Int,
    val destinationPort: Int,
    private val length: Int,
    private val checksum: Int
) {
    /**
     * length includes the header, so a length of 20 leaves 12 payload bytes.
     */
    val payloadLength: Int
        get() = length - 8

    companion object {
        fun parse(packet: ByteArray, offset: Int, end: Int): UdpHeader? {
            val available = end - offset
            if (available < 8) return null

            val totalLength = Ipv4Header.readUInt16(packet, offset + 4)
            // The length field must cover at least the 8-byte header and fit within end.
            if (totalLength < 8 || totalLength > available) return null

            return UdpHeader(
                sourcePort = Ipv4Header.readUInt16(packet, offset),
                destinationPort = Ipv4Header.readUInt16(packet, offset + 2),
                length = totalLength,
                checksum = Ipv4Header.readUInt16(packet, offset + 6)
            )
        }

        fun writeHeader(
            out: ByteArray,
            offset: Int,
            sourcePort: Int,
            destinationPort: Int,
            payloadLength: Int,
            sourceIp: ByteArray,
            destinationIp: ByteArray
        ) {
            val totalLength = 8 + payloadLength
            Ipv4Header.writeUInt16(out, offset, sourcePort)
            Ipv4Header.writeUInt16(out, offset + 2, destinationPort)
            Ipv4Header.writeUInt16(out, offset + 4, totalLength)
            // Zeroed first; pseudoHeaderChecksum turns a zero result into 0xFFFF, because zero in
            // UDP over IPv4 means no checksum.
            Ipv4Header.writeUInt16(out, offset + 6, 0)
            Ipv4Header.writeUInt16(
                out,
                offset + 6,
                InternetChecksum.pseudoHeaderChecksum(sourceIp, destinationIp, out, offset, totalLength)
            )
        }
    }
}
