/*
 * Reads and writes JSON objects as maps from string keys to JSON elements, after checking the
 * decoder or encoder passed in. The descriptor mirrors the map's descriptor member for member but
 * reports its own serial name, so formats see map structure under a fixed name.
 */
package json.core

import app.serialization.Decoder
import app.serialization.Encoder
import app.serialization.builtins.MapSerializer
import app.serialization.builtins.serializer
import app.serialization.core.KSerializer
import app.serialization.descriptors.SerialDescriptor
import app.serialization.descriptors.SerialKind

/**
 * Serializer for [JsonObject] which checks the decoder or encoder first
 * and uses a map serializer with [JsonElementSerializer] values under the hood.
 */
object JsonObjectSerializer : KSerializer<JsonObject> {
    override val descriptor: SerialDescriptor = JsonObjectDescriptor

    override fun deserialize(decoder: Decoder): JsonObject {
        // The check runs before any input is read; the map that the map serializer reads is then
        // wrapped as a JsonObject.
        checkJsonDecoder(decoder)
        return JsonObject(MapSerializer(String.serializer(), JsonElementSerializer).deserialize(decoder))
    }

    override fun serialize(encoder: Encoder, value: JsonObject) {
        checkJsonEncoder(encoder)
        // The value goes straight to the map serializer, which accepts it as a Map of String to
        // JsonElement.
        MapSerializer(String.serializer(), JsonElementSerializer).serialize(encoder, value)
    }

    private object JsonObjectDescriptor : SerialDescriptor {
        /**
         * Built once, when this descriptor object is first used; every member below except
         * serialName forwards to it on each call.
         */
        private val delegate = MapSerializer(String.serializer(), JsonElementSerializer).descriptor

        override val serialName: String = "kotlinx.serialization.json.JsonObject"

        override val isInline: Boolean get() = delegate.isInline
        override val annotations: List<Annotation> get() = delegate.annotations
        override val elementsCount: Int get() = delegate.elementsCount
        override val kind: SerialKind get() = delegate.kind
        override val isNullable: Boolean get() = delegate.isNullable
        override fun isElementOptional(index: Int): Boolean = delegate.isElementOptional(index)
        override fun getElementAnnotations(index: Int): List<Annotation> = delegate.getElementAnnotations(index)
        override fun getElementDescriptor(index: Int): SerialDescriptor = delegate.getElementDescriptor(index)
        override fun getElementIndex(name: String): Int = delegate.getElementIndex(name)
        override fun getElementName(index: Int): String = delegate.getElementName(index)
    }
}
