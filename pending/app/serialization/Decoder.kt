/*
 * Declares how single values are read: one method per primitive type, an enum read as an Int
 * index, and beginStructure switching to a CompositeDecoder for structured values.
 */
package app.serialization

import app.descriptors.SerialDescriptor
import app.serialization.core.DeserializationStrategy

interface Decoder {
    fun decodeNotNullMark(): Boolean

    fun decodeNull(): Nothing?

    fun decodeBoolean(): Boolean

    fun decodeByte(): Byte

    fun decodeShort(): Short

    fun decodeInt(): Int

    fun decodeLong(): Long

    fun decodeFloat(): Float

    fun decodeDouble(): Double

    fun decodeChar(): Char

    fun decodeString(): String

    fun decodeEnum(enumDescriptor: SerialDescriptor): Int

    fun decodeInline(descriptor: SerialDescriptor): Decoder

    fun beginStructure(descriptor: SerialDescriptor): CompositeDecoder

    /**
     * Hands this decoder to the deserializer, which reads by calling back into it.
     */
    fun <T> decodeSerializableValue(deserializer: DeserializationStrategy<T>): T = deserializer.deserialize(this)
}
