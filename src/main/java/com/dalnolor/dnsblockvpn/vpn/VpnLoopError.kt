/*
 * Failure categories that a VpnLoopException carries to identify what failed.
 */
package com.dalnolor.dnsblockvpn.vpn

enum class VpnLoopError {
  NO_NETWORK,
  CONFIGURATION_FAILURE,
  TUNNEL_READ_FAILURE,
  TUNNEL_WRITE_FAILURE,
  POLL_FAILURE,
  SOCKET_FAILURE
}
