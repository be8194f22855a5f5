/*
 * An exception that ends the packet loop, tagged with a VpnLoopError category.
 */
package com.dalnolor.dnsblockvpn.vpn

class VpnLoopException(
  val error: VpnLoopError,
  message: String,
  cause: Throwable? = null
) : Exception(message, cause)
