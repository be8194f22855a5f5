/*
 * Pairs a network ID with an optional array of transport codes, and bases equality, hashing and
 * text on the array's contents, because an array's own equals compares references.
 */
package com.dalnolor.dnsblockvpn.vpn

data class NetworkDetails(
  var networkId: Int,
  var transports: IntArray?
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as NetworkDetails

    if (networkId != other.networkId) return false
    if (transports != null) {
      if (other.transports == null) return false
      if (!transports.contentEquals(other.transports)) return false
    } else if (other.transports != null) return false

    return true
  }

  override fun hashCode(): Int {
    var result = networkId.hashCode()
    result = 31 * result + (transports?.contentHashCode() ?: 0)
    return result
  }

  override fun toString(): String {
    val ret = StringBuilder()
    ret.append("NetworkDetails { networkId: $networkId, ")
    if (transports != null) {
      ret.append("transports: ")
      for (t in transports!!) {
        // Each code prints the TransportNames.names entry at that index, or the raw number when
        // there is no entry; a null array prints only the ID.
        ret.append((TransportNames.names.getOrNull(t) ?: t).toString() + ", ")
      }
    }
    ret.append("}")
    return ret.toString()
  }
}
