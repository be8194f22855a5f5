/*
 * Declares how the elements of a structure are read back one at a time, each addressed by a
 * descriptor and an element index. Primitive elements have one method per type,
 * decodeInlineElement hands back a plain Decoder, and decodeSerializableElement delegates to the
 * given deserializer.
 */
package app.serialization

import app.descriptors.SerialDescriptor
import app.serialization.core.DeserializationStrategy
import app.serialization.modules.SerializersModule

interface CompositeDecoder {
    val serializersModule: SerializersModule

    fun decodeBooleanElement(descriptor: SerialDescriptor, index: Int): Boolean

    fun decodeByteElement(descriptor: SerialDescriptor, index: Int): Byte

    fun decodeShortElement(descriptor: SerialDescriptor, index: Int): Short

    fun decodeIntElement(descriptor: SerialDescriptor, index: Int): Int

    fun decodeLongElement(descriptor: SerialDescriptor, index: Int): Long

    fun decodeFloatElement(descriptor: SerialDescriptor, index: Int): Float

    fun decodeDoubleElement(descriptor: SerialDescriptor, index: Int): Double

    fun decodeCharElement(descriptor: SerialDescriptor, index: Int): Char

    fun decodeStringElement(descriptor: SerialDescriptor, index: Int): String

    fun decodeInlineElement(descriptor: SerialDescriptor, index: Int): Decoder

    /**
     * previousValue defaults to null when a caller has no earlier value to pass.
     */
    fun <T> decodeSerializableElement(
        descriptor: SerialDescriptor,
        index: Int,
        deserializer: DeserializationStrategy<T>,
        previousValue: T? = null
    ): T

    fun endStructure(descriptor: SerialDescriptor)

    fun decodeSequentially(): Boolean = false

    fun decodeCollectionSize(descriptor: SerialDescriptor): Int

    /**
     * An implementation that does not override this returns -1.
     */
    fun decodeElementIndex(descriptor: SerialDescriptor): Int = -1
}
