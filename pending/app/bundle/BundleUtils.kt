package app.bundle

import android.os.Bundle
import android.os.Parcelable
import androidx.core.os.BundleCompat
import kotlin.reflect.KClass

/**
 * Returns the given [source] bundle itself.
 */
fun asBundle(source: Bundle): Bundle = source

/**
 * Returns true if this bundle contains the given [key].
 */
fun Bundle.hasKey(
    key: String,
): Boolean = containsKey(key)

/**
 * Compares this bundle with [other] using [deepEquals].
 */
fun Bundle.equalsBundle(
    other: Bundle,
): Boolean = deepEquals(other)

/**
 * Returns a hash code computed by [deepHashCode].
 */
fun Bundle.hashCodeOf(): Int = deepHashCode()

/**
 * Returns the [Boolean] value associated with the given [key], or fails.
 */
fun Bundle.getBoolean(
    key: String,
): Boolean {
    // A stored value answers both lookups the same way. Stored false: false, then false, so no
    // throw. A key holding a non-Boolean also gets both defaults back and counts as missing.
    val value = getBoolean(key, false)
    // The key is missing only if both default values come back.
    if (!value && getBoolean(key, true)) {
        throwMissingKey(key)
    }
    return value
}

/**
 * Returns the [BooleanArray] value associated with the given [key], or fails.
 */
fun Bundle.getBooleanArray(
    key: String,
): BooleanArray = getBooleanArray(key) ?: throwMissingKey(key)

/**
 * Returns the [Boolean] value associated with the given [key], or `null`.
 */
fun Bundle.getBooleanOrNull(
    key: String,
): Boolean? {
    // Same two-lookup test as getBoolean, but a missing or non-Boolean key gives null instead of
    // an error.
    val value = getBoolean(key, false)
    // The key is missing only if both default values come back.
    if (!value && getBoolean(key, true)) {
        return null
    }
    return value
}

/**
 * Returns the [Float] value associated with the given [key], or fails.
 */
fun Bundle.getFloat(
    key: String,
): Float {
    // A stored Float.MIN_VALUE is still returned, because the second lookup gives MIN_VALUE back,
    // not MAX_VALUE. Only an absent key or one of another type yields both defaults.
    val value = getFloat(key, Float.MIN_VALUE)
    // The key is missing only if both default values come back.
    if (value == Float.MIN_VALUE && getFloat(key, Float.MAX_VALUE) == Float.MAX_VALUE) {
        throwMissingKey(key)
    }
    return value
}

/**
 * Returns the [FloatArray] value associated with the given [key], or fails.
 */
fun Bundle.getFloatArray(
    key: String,
): FloatArray = getFloatArray(key) ?: throwMissingKey(key)

/**
 * Returns the [Int] value associated with the given [key], or fails.
 */
fun Bundle.getInt(
    key: String,
): Int {
    // Stored Int.MIN_VALUE: the second lookup also gives Int.MIN_VALUE, which is not
    // Int.MAX_VALUE, so it is returned.
    val value = getInt(key, Int.MIN_VALUE)
    // The key is missing only if both default values come back.
    if (value == Int.MIN_VALUE && getInt(key, Int.MAX_VALUE) == Int.MAX_VALUE) {
        throwMissingKey(key)
    }
    return value
}

/**
 * Returns the [IntArray] value associated with the given [key], or fails.
 */
fun Bundle.getIntArray(
    key: String,
): IntArray = getIntArray(key) ?: throwMissingKey(key)

/**
 * Returns the [Long] value associated with the given [key], or fails.
 */
fun Bundle.getLong(
    key: String,
): Long {
    // Same two-default test as getInt, using Long.MIN_VALUE and Long.MAX_VALUE.
    val value = getLong(key, Long.MIN_VALUE)
    // The key is missing only if both default values come back.
    if (value == Long.MIN_VALUE && getLong(key, Long.MAX_VALUE) == Long.MAX_VALUE) {
        throwMissingKey(key)
    }
    return value
}

/**
 * Returns the [LongArray] value associated with the given [key], or fails.
 */
fun Bundle.getLongArray(
    key: String,
): LongArray = getLongArray(key) ?: throwMissingKey(key)

/**
 * Returns the [List] of [Parcelable] value of type [T] associated with the given [key], or fails.
 */
fun <T : Parcelable> Bundle.getParcelableList(
    key: String,
    parcelableClass: KClass<T>,
): List<T> = BundleCompat.getParcelableArrayList(this, key, parcelableClass.java) ?: throwMissingKey(key)

/**
 * Returns the [Bundle] associated with the given [key], or fails.
 */
fun Bundle.getBundle(
    key: String,
): Bundle = getBundle(key) ?: throwMissingKey(key)

/**
 * Returns the [List] of [Bundle] associated with the given [key], or fails.
 */
fun Bundle.getBundleList(
    key: String,
): List<Bundle> = getParcelableList(key, Bundle::class)

/**
 * Returns the [Bundle] associated with the given [key], or `null` if there is no mapping
 * from [key] to a value or the value is not a [Bundle].
 */
fun Bundle.getBundleOrNull(
    key: String,
): Bundle? = getBundle(key)

/**
 * Returns the [String] associated with the given [key], or fails.
 */
fun Bundle.getString(
    key: String,
): String = getString(key) ?: throwMissingKey(key)

/**
 * Returns the [Array] of [String] associated with the given [key], or fails.
 */
fun Bundle.getStringArray(
    key: String,
): Array<String> = getStringArray(key) ?: throwMissingKey(key)

/**
 * Returns the [List] of [String] associated with the given [key], or fails.
 */
fun Bundle.getStringArrayList(
    key: String,
): List<String> = getStringArrayList(key) ?: throwMissingKey(key)

/**
 * Returns the [List] of [String] associated with the given [key], or `null`.
 */
fun Bundle.getStringArrayListOrNull(
    key: String,
): List<String>? = getStringArrayList(key)

/**
 * Returns true if the bundle is empty.
 */
fun Bundle.isEmpty(): Boolean = isEmpty

/**
 * Returns true if this bundle contains a null value for the given [key].
 */
fun Bundle.isNullValue(
    key: String,
): Boolean = hasKey(key) && get(key) == null

/**
 * Returns the number of key-value pairs in the bundle.
 */
fun Bundle.size(): Int = size()

/**
 * Returns a [Map] of all the [Bundle]'s keys and values.
 */
fun Bundle.toMap(): Map<String, Any?> = buildMap(size()) {
    // The map is filled once, so later changes to the bundle are not reflected. A null key would
    // throw at the non-null assertion.
    this@toMap.keySet().forEach { key ->
        put(key!!, this@toMap.get(key))
    }
}
