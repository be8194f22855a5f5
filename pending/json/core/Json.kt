/*
 * Converts between strings and values through serialization strategies, handing the work to helper
 * types that receive this instance and so share its configuration and module. Decoding builds a
 * lexer over the input and reads one value in object mode from the deserializer's descriptor.
 * Encoding writes into a w_2 buffer that is released with h whether or not writing succeeds.
 */
package json.core

import app.serialization.core.DeserializationStrategy
import app.serialization.core.SerializationStrategy
import app.serialization.modules.EmptySerializersModule
import app.serialization.modules.SerializersModule
import kotlinx.serialization.json.internal.WriteMode
import kotlinx.serialization.json.internal.c0_2
import kotlinx.serialization.json.internal.g0_2
import kotlinx.serialization.json.internal.n_2
import kotlinx.serialization.json.internal.v_2
import kotlinx.serialization.json.internal.w_2

/**
 * The private constructor leaves subclassing to declarations inside this class, such as Default.
 */
abstract class Json1 private constructor(
    val configuration: JsonConfiguration,
    module: SerializersModule
) {

    open val serializersModule: SerializersModule = module

    internal val schemaCache: n_2 = n_2()

    fun <T> decodeFromString(deserializer: DeserializationStrategy<T>, string: String): T {
        val lexer = g0_2.a(this, string)
        return c0_2(this, WriteMode.OBJ, lexer, deserializer.descriptor, null)
            .G(deserializer)
            .also {
                // Called only after G returns a value; if decoding throws, v is not reached.
                lexer.v()
            }
    }

    fun <T> encodeToString(serializer: SerializationStrategy<T>, value: T): String {
        val result = w_2()
        try {
            v_2.a(this, result, serializer, value)
            // toString is taken before the finally block runs, so the string exists before the
            // writer is released.
            return result.toString()
        } finally {
            result.h()
        }
    }

    /**
     * The default instance of [Json1] configured with default [JsonConfiguration].
     */
    companion object Default : Json1(JsonConfiguration(), EmptySerializersModule())
}
