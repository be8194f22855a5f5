/*
 * Mirrors the composite decoder for writing: the elements of a structure are written one by one by
 * descriptor and index. There is one method per primitive type, an inline element yields a plain
 * Encoder, and nested values go through a serializer.
 */
package app.serialization

import app.descriptors.SerialDescriptor
import app.serialization.core.SerializationStrategy

interface CompositeEncoder {
    fun encodeBooleanElement(descriptor: SerialDescriptor, index: Int, value: Boolean)

    fun encodeByteElement(descriptor: SerialDescriptor, index: Int, value: Byte)

    fun encodeShortElement(descriptor: SerialDescriptor, index: Int, value: Short)

    fun encodeIntElement(descriptor: SerialDescriptor, index: Int, value: Int)

    fun encodeLongElement(descriptor: SerialDescriptor, index: Int, value: Long)

    fun encodeFloatElement(descriptor: SerialDescriptor, index: Int, value: Float)

    fun encodeDoubleElement(descriptor: SerialDescriptor, index: Int, value: Double)

    fun encodeCharElement(descriptor: SerialDescriptor, index: Int, value: Char)

    fun encodeStringElement(descriptor: SerialDescriptor, index: Int, value: String)

    /**
     * Returns an Encoder for the element's value instead of taking the value directly.
     */
    fun encodeInlineElement(descriptor: SerialDescriptor, index: Int): Encoder

    fun <T> encodeSerializableElement(
        descriptor: SerialDescriptor,
        index: Int,
        serializer: SerializationStrategy<T>,
        value: T
    )

    /**
     * Returns true for every element unless an implementation overrides it.
     */
    fun shouldEncodeElement(descriptor: SerialDescriptor, index: Int): Boolean = true

    fun endStructure(descriptor: SerialDescriptor)
}
