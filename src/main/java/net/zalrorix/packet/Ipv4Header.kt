/*
 * Parses and writes IPv4 headers in big-endian byte order. parse checks a header inside a buffer,
 * rejects fragments and copies out the fields the DNS path needs. writeHeader produces a fixed
 * 20-byte header without options and fills in its checksum last. The readUInt16 and writeUInt16
 * helpers are shared with UdpHeader.
 */
package net.zalrorix.packet

/**
 * IPv4 header fields and byte-level IPv4 helpers.
 */
class Ipv4Header(
    val headerLength: Int,
    val totalLength: Int,
    val identification: Int,
    val ttl: Int,
    val protocol: Int,
    val source: ByteArray,
    val destination: ByteArray
) {
    /**
     * Dotted-quad form of destination, rebuilt on each read.
     */
    val destinationAddress: String
        get() = formatAddress(destination)

    companion object {
        fun parse(packet: ByteArray, offset: Int, end: Int): Ipv4Header? {
            val available = end - offset
            if (available < 20) return null

            // The first byte holds the version in its high nibble and the header length in 32-bit
            // words in its low nibble; 0x45 gives version 4 and 5 * 4 = 20 bytes.
            val versionAndIhl = packet[offset].toInt() and 0xFF
            val version = versionAndIhl ushr 4
            if (version != 4) return null

            val headerLength = (versionAndIhl and 0x0F) * 4
            if (headerLength < 20 || headerLength > available) return null

            val totalLength = readUInt16(packet, offset + 2)
            // Total length must cover the header and fit within end, so bytes past totalLength are
            // tolerated.
            if (totalLength < headerLength || totalLength > available) return null

            val flagsAndFragment = readUInt16(packet, offset + 6)
            // 0x2000 is the more-fragments flag and 0x1FFF the fragment offset, so any fragment is
            // rejected and only whole datagrams pass.
            if (flagsAndFragment and 0x2000 != 0) return null
            if (flagsAndFragment and 0x1FFF != 0) return null

            return Ipv4Header(
                headerLength = headerLength,
                totalLength = totalLength,
                identification = readUInt16(packet, offset + 4),
                ttl = packet[offset + 8].toInt() and 0xFF,
                protocol = packet[offset + 9].toInt() and 0xFF,
                source = packet.copyOfRange(offset + 12, offset + 16),
                destination = packet.copyOfRange(offset + 16, offset + 20)
            )
        }

        fun readUInt16(data: ByteArray, offset: Int): Int {
            return ((data[offset].toInt() and 0xFF) shl 8) or (data[offset + 1].toInt() and 0xFF)
        }

        fun writeUInt16(data: ByteArray, offset: Int, value: Int) {
            data[offset] = ((value ushr 8) and 0xFF).toByte()
            data[offset + 1] = (value and 0xFF).toByte()
        }

        fun writeHeader(
            out: ByteArray,
            offset: Int,
            totalLength: Int,
            identification: Int,
            ttl: Int,
            protocol: Int,
            source: ByteArray,
            destination: ByteArray
        ) {
            val headerLength = 20
            // Writes 0x45: version 4 with five 32-bit words, since options are never written.
            out[offset] = ((4 shl 4) or (headerLength / 4)).toByte()
            out[offset + 1] = 0
            writeUInt16(out, offset + 2, totalLength)
            writeUInt16(out, offset + 4, identification)
            writeUInt16(out, offset + 6, 0x4000) // Don't fragment
            out[offset + 8] = ttl.toByte()
            out[offset + 9] = protocol.toByte()
            // The checksum field is zeroed before the sum is taken; computeChecksum also skips
            // offset 10.
            writeUInt16(out, offset + 10, 0)
            System.arraycopy(source, 0, out, offset + 12, 4)
            System.arraycopy(destination, 0, out, offset + 16, 4)
            writeUInt16(out, offset + 10, InternetChecksum.computeChecksum(out, offset, headerLength))
        }

        fun formatAddress(address: ByteArray): String {
            return StringBuilder(15)
                .append(address[0].toInt() and 0xFF).append('.')
                .append(address[1].toInt() and 0xFF).append('.')
                .append(address[2].toInt() and 0xFF).append('.')
                .append(address[3].toInt() and 0xFF)
                .toString()
        }
    }
}
