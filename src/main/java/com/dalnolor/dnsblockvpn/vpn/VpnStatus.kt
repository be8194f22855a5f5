/*
 * Lists the VPN lifecycle states with stable integer values, and a transition table that
 * isValidTransition checks against the current state. STOPPED can only move to STARTING, and
 * STOPPED is reachable only from STOPPING. RECONNECTING is reachable only from RUNNING, and
 * WAITING_FOR_NETWORK is the only state allowed to move to itself.
 */
package com.dalnolor.dnsblockvpn.vpn

/**
 * Public-facing VPN lifecycle states.
 */
enum class VpnStatus(val value: Int) {
    STOPPED(0),
    STARTING(1),
    STOPPING(2),
    WAITING_FOR_NETWORK(3),
    RECONNECTING(4),
    RUNNING(5);

    /**
     * Defines the allowed state transitions within the VPN lifecycle.
     */
    fun isValidTransition(newStatus: VpnStatus): Boolean {
        return when (this) {
            STOPPED -> newStatus == STARTING
            STARTING -> newStatus == STOPPING ||
                newStatus == WAITING_FOR_NETWORK ||
                newStatus == RUNNING
            STOPPING -> newStatus == STOPPED
            WAITING_FOR_NETWORK -> newStatus == RUNNING ||
                newStatus == WAITING_FOR_NETWORK ||
                newStatus == STOPPING
            RECONNECTING -> newStatus == WAITING_FOR_NETWORK ||
                newStatus == STOPPING ||
                newStatus == RUNNING
            RUNNING -> newStatus == STOPPING ||
                newStatus == WAITING_FOR_NETWORK ||
                newStatus == RECONNECTING
        }
    }

    companion object
}
