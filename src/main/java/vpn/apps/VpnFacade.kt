/*
 * Gives callers one entry point for starting, stopping and checking the VPN, for app list access,
 * and for listener registration and loading. Each member forwards to the VPN service, the engine
 * or the filter engine.
 */
package vpn.apps

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.VpnService
import com.dalnolor.dnsblockvpn.vpn.DnsVpnService
import com.dalnolor.dnsblockvpn.vpn.VpnEngine
import vpn.engine.DnsFilterEngine

object VpnFacade {
    val vpnStartTime: Long
        get() = VpnEngine.vpnStartTime

    val isVpnRunning: Boolean
        get() = DnsVpnService.isVpnRunning()

    /**
     * Returns an Intent when the user must still grant VPN consent, and null once consent is
     * granted.
     */
    fun prepareVpnIntent(activity: Activity): Intent? = VpnService.prepare(activity)

    fun startVpn(context: Context) = DnsVpnService.startVpnService(context)

    fun stopVpn(context: Context) = DnsVpnService.stopVpnService(context)

    val appListRepository: AppListRepository
        get() = AppListRepository

    fun registerListener(callback: AppActionCallback?) {
        DnsFilterEngine.registerListener(callback)
    }

    fun load(context: Context, cls: Class<out Activity>? = null) {
        DnsFilterEngine.load(context, cls)
    }
}
