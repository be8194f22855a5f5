/*
 * Thin internal wrappers for writing values into a Bundle. In Kotlin a Bundle member with the same
 * signature takes precedence over an extension, so these bodies call the Bundle method itself
 * rather than recursing. Only the list helpers reshape their input first.
 */
package app.bundle

import android.os.Bundle
import android.os.Parcelable

internal fun Bundle.putBoolean(key: String, value: Boolean) = putBoolean(key, value)

internal fun Bundle.putBooleanArray(key: String, value: BooleanArray) =
  putBooleanArray(key, value)

internal fun Bundle.putFloat(key: String, value: Float) = putFloat(key, value)

internal fun Bundle.putFloatArray(key: String, value: FloatArray) = putFloatArray(key, value)

internal fun Bundle.putInt(key: String, value: Int) = putInt(key, value)

internal fun Bundle.putIntArray(key: String, value: IntArray) = putIntArray(key, value)

internal fun Bundle.putLong(key: String, value: Long) = putLong(key, value)

internal fun Bundle.putLongArray(key: String, value: LongArray) = putLongArray(key, value)

internal fun Bundle.putString(key: String, value: String) = putString(key, value)

internal fun Bundle.putStringArray(key: String, value: Array<String>) =
  putStringArray(key, value)

/**
 * putStringArrayList needs an ArrayList, so any List is converted first.
 */
internal fun Bundle.putStringList(key: String, value: List<String>) =
  putStringArrayList(key, value.toArrayList())

internal fun Bundle.putBundle(key: String, value: Bundle) = putBundle(key, value)

/**
 * Bundle is Parcelable, so a Bundle list goes through the parcelable-list path.
 */
internal fun Bundle.putBundleList(key: String, value: List<Bundle>) =
  putParcelableList(key, value)

/**
 * Stores the key with a null value, so containsKey(key) still returns true afterwards.
 */
internal fun Bundle.putNull(key: String) = putString(key, null)

internal fun <T : Parcelable> Bundle.putParcelable(key: String, value: T) =
  putParcelable(key, value)

internal fun <T : Parcelable> Bundle.putParcelableList(key: String, value: List<T>) =
  putParcelableArrayList(key, value.toArrayList())

internal fun Bundle.remove(key: String) = remove(key)

internal fun Bundle.putAll(from: Bundle) = putAll(from)

/**
 * Returns the same instance, not a copy.
 */
internal fun Bundle.asBundle(): Bundle = this
