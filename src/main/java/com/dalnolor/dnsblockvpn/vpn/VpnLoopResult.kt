/*
 * Outcome of one poll iteration; run keeps looping only on CONTINUING.
 */
package com.dalnolor.dnsblockvpn.vpn

enum class VpnLoopResult {
  CONTINUING,
  STOPPING,
  RECONNECTING
}
