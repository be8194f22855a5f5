/*
 * Names the three outcomes of a forward attempt: sent, dropped, or socket failure.
 */
package com.dalnolor.dnsblockvpn.vpn.forwarder

enum class ForwardResult {
    SENT,
    DROPPED,
    SOCKET_FAILURE
}
