/*
 * Declares how single values are written, as the counterpart to Decoder: one method per primitive
 * type, enums written as an index, and beginStructure opening a CompositeEncoder for structured
 * values.
 */
package app.serialization

import app.descriptors.SerialDescriptor
import app.serialization.core.SerializationStrategy
import app.serialization.modules.SerializersModule

interface Encoder {
    val serializersModule: SerializersModule

    fun encodeBoolean(value: Boolean)

    fun encodeByte(value: Byte)

    fun encodeShort(value: Short)

    fun encodeInt(value: Int)

    fun encodeLong(value: Long)

    fun encodeFloat(value: Float)

    fun encodeDouble(value: Double)

    fun encodeChar(value: Char)

    fun encodeString(value: String)

    fun encodeEnum(descriptor: SerialDescriptor, index: Int)

    fun encodeInline(descriptor: SerialDescriptor): Encoder

    fun beginStructure(descriptor: SerialDescriptor): CompositeEncoder

    /**
     * By default collectionSize is ignored and the call falls through to beginStructure.
     */
    fun beginCollection(descriptor: SerialDescriptor, collectionSize: Int): CompositeEncoder =
        beginStructure(descriptor)

    fun encodeNull()

    /**
     * The serializer drives the encoding by calling back into this encoder.
     */
    fun <T> encodeSerializableValue(serializer: SerializationStrategy<T>, value: T) {
        serializer.serialize(this, value)
    }
}
