package com.dalnolor.dnsblockvpn.vpn

import java.net.DatagramSocket

/** Callback to protect upstream DNS sockets from the VPN tunnel. */
interface SocketProtector {
    /**
     * Protects the socket so its traffic bypasses the VPN tunnel.
     * @param socket The DatagramSocket to protect.
     * @return True if successful, false otherwise.
     */
    fun protect(socket: DatagramSocket): Boolean
}
