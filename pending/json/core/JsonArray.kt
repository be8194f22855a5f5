/*
 * Wraps a list of JSON elements as an element that also acts as that list.
 */
package json.core

import app.serialization.core.KSerializer
import app.serialization.core.Serializable

@Serializable(with = JsonArraySerializer::class)
class JsonArray(private val content: List<JsonElement>) : JsonElement(),
    List<JsonElement> by content {

    /**
     * Equal to any List with the same elements in order; hashCode matches the wrapped list's.
     */
    override fun equals(other: Any?): Boolean = content == other

    override fun hashCode(): Int = content.hashCode()

    override fun toString(): String = content.joinToString(separator = ",", prefix = "[", postfix = "]")

    companion object {
        fun serializer(): KSerializer<JsonArray> = JsonArraySerializer
    }
}
