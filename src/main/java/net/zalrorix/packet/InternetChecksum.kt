package net.zalrorix.packet

/**
 * IPv4 header and UDP checksum helpers.
 */
internal object InternetChecksum {
    private fun readUInt16(bytes: ByteArray, offset: Int): Long {
        val value = ((bytes[offset].toInt() and 0xFF) shl 8) or (bytes[offset + 1].toInt() and 0xFF)
        return value.toLong()
    }

    /**
     * Adds carries above bit 15 back into the low 16 bits (ones' complement addition); e.g.
     * 0x1FFFE folds to 0xFFFF.
     */
    private fun foldCarry(sum: Long): Long {
        var result = sum
        while (result shr 16 != 0L) {
            result = (result and 0xFFFFL) + (result shr 16)
        }
        return result
    }

    // Skips the checksum field at offset 10 of the IPv4 header.
    fun computeChecksum(packet: ByteArray, offset: Int, length: Int): Int {
        var sum = 0L
        var index = 0
        // Sums whole 16-bit words only; a trailing odd byte is not included.
        while (index + 1 < length) {
            // The checksum field counts as zero, so the result is right even if the header still
            // holds an old checksum.
            if (index != 10) {
                sum += readUInt16(packet, offset + index)
            }
            index += 2
        }
        return (foldCarry(sum).inv() and 0xFFFFL).toInt()
    }

    // UDP checksum over the pseudo header and the datagram, skipping the checksum field at offset 6.
    fun pseudoHeaderChecksum(
        source: ByteArray,
        destination: ByteArray,
        packet: ByteArray,
        offset: Int,
        length: Int
    ): Int {
        var sum = 0L
        sum += readUInt16(source, 0)
        sum += readUInt16(source, 2)
        sum += readUInt16(destination, 0)
        sum += readUInt16(destination, 2)
        // 17 is the UDP protocol number; the zero byte adds nothing.
        sum += 17 // zero padding (1 byte) + protocol (1 byte)
        // The UDP length is counted here for the pseudo header and again through the length word
        // in the UDP header.
        sum += length

        var index = 0
        while (index + 1 < length) {
            if (index != 6) {
                sum += readUInt16(packet, offset + index)
            }
            index += 2
        }

        // An odd final byte is padded with a zero low byte.
        if (index < length) {
            sum += (packet[offset + index].toInt() and 0xFF) shl 8
        }

        val checksum = (foldCarry(sum).inv() and 0xFFFFL).toInt()
        // A computed zero is sent as 0xFFFF because zero in the UDP checksum field means no
        // checksum.
        return if (checksum == 0) 0xFFFF else checksum
    }
}
