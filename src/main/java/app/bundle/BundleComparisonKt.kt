/*
 * Content-based equality and hashing for Bundles, since == on arrays compares only references.
 * deepEquals walks one bundle's keys and compares each value by kind, recursing into nested
 * bundles and comparing arrays by content. deepHashCode hashes values by the same kinds, folding
 * the per-key hashes into one number.
 */
package app.bundle

import android.os.Bundle

internal fun Bundle.areEqual(other: Bundle): Boolean = deepEquals(this, other)

internal fun Bundle.hashBundle(): Int = deepHashCode(this)

private fun deepEquals(bundle1: Bundle, bundle2: Bundle): Boolean {
  if (bundle1 === bundle2) return true
  // Equal sizes plus every bundle1 key being present in bundle2 mean the key sets match, so
  // looping over bundle1 alone is enough.
  if (bundle1.size() != bundle2.size()) return false

  for (key in bundle1.keySet()) {
    val thisVal = bundle1.get(key)
    val otherVal = bundle2.get(key)
    // get also returns null for a missing key, so without this check {a=null} would equal
    // {b=null}.
    if (!bundle2.containsKey(key)) return false

    if (thisVal === otherVal || thisVal == otherVal) continue

    if (thisVal == null || otherVal == null) return false

    // Arrays compared with == match only by reference, so each array kind gets a content
    // comparison.
    if (thisVal is Bundle && otherVal is Bundle) {
      if (!deepEquals(thisVal, otherVal)) return false
    } else if (thisVal is Array<*> && otherVal is Array<*>) {
      if (!thisVal.contentDeepEquals(otherVal)) return false
    } else if (thisVal is ByteArray && otherVal is ByteArray) {
      if (!thisVal.contentEquals(otherVal)) return false
    } else if (thisVal is ShortArray && otherVal is ShortArray) {
      if (!thisVal.contentEquals(otherVal)) return false
    } else if (thisVal is IntArray && otherVal is IntArray) {
      if (!thisVal.contentEquals(otherVal)) return false
    } else if (thisVal is LongArray && otherVal is LongArray) {
      if (!thisVal.contentEquals(otherVal)) return false
    } else if (thisVal is FloatArray && otherVal is FloatArray) {
      if (!thisVal.contentEquals(otherVal)) return false
    } else if (thisVal is DoubleArray && otherVal is DoubleArray) {
      if (!thisVal.contentEquals(otherVal)) return false
    } else if (thisVal is CharArray && otherVal is CharArray) {
      if (!thisVal.contentEquals(otherVal)) return false
    } else if (thisVal is BooleanArray && otherVal is BooleanArray) {
      if (!thisVal.contentEquals(otherVal)) return false
    } else {
      if (thisVal != otherVal) return false
    }
  }
  return true
}

private fun deepHashCode(bundle: Bundle): Int {
  var result = 1
  for (key in bundle.keySet()) {
    val value = bundle.get(key)
    val elementHash =
        when (value) {
          is Bundle -> deepHashCode(value)
          is Array<*> -> value.contentDeepHashCode()
          is ByteArray -> value.contentHashCode()
          is ShortArray -> value.contentHashCode()
          is IntArray -> value.contentHashCode()
          is LongArray -> value.contentHashCode()
          is FloatArray -> value.contentHashCode()
          is DoubleArray -> value.contentHashCode()
          is CharArray -> value.contentHashCode()
          is BooleanArray -> value.contentHashCode()
          else -> value?.hashCode() ?: 0
        }
    // Order-sensitive fold like List.hashCode: a single key whose value hashes to 5 gives 31*1+5 =
    // 36.
    result = 31 * result + elementHash
  }
  return result
}
