/*
 * Supplies each engine run with a fresh tunnel config, socket protector and connection owner
 * resolver.
 */
package com.dalnolor.dnsblockvpn.vpn

interface VpnHost {
    @Throws(VpnLoopException::class)
    fun createConfig(): VpnConfig
    
    fun getConnectionOwnerResolver(): ConnectionOwnerResolver
    
    fun getProtector(): SocketProtector
}
