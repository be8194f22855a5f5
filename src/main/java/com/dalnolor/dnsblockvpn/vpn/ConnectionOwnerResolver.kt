package com.dalnolor.dnsblockvpn.vpn

import java.net.InetSocketAddress

interface ConnectionOwnerResolver {
  /**
   * Returns the UID that owns the connection from [local] to [remote], or -1 when it cannot be
   * resolved. Callers distinguish "none" from any real UID by checking for -1.
   */
  fun resolveOwnerUid(local: InetSocketAddress, remote: InetSocketAddress): Int
}
