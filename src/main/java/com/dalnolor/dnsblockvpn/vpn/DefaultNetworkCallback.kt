package com.dalnolor.dnsblockvpn.vpn

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.util.Log

/**
 * A callback for monitoring the default network.
 *
 * Callbacks may arrive in any order, so [onCapabilitiesChanged] may see a network
 * that [networkState] does not track yet.
 */
class DefaultNetworkCallback(
    private val networkState: NetworkTracker,
    private val onDefaultNetworkChanged: (NetworkDetails?) -> Unit
) : ConnectivityManager.NetworkCallback() {
    /**
     * Every call reports a record, including when only the transports changed.
     */
    override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
        super.onCapabilitiesChanged(network, networkCapabilities)
        Log.d("DnsBlockVpn/NetCallback", "onCapabilitiesChanged")

        val unparsed = network.toString()
        // toIntOrNull returns null for non-numeric or out-of-range text, and then nothing is
        // reported.
        val networkId = unparsed.toIntOrNull()
        
        // The string form of a network is expected to be its numeric id.
        if (networkId == null) { 
            Log.w("DnsBlockVpn/NetCallback", "onCapabilitiesChanged: Unexpected network id '$unparsed'")
            return 
        }

        // The network may not be tracked yet if this callback arrives first.
        // In that case, report a new record built from the capabilities alone.
        val record = networkState.find(unparsed)
        if (record == null) {
            val untracked = NetworkDetails(
                networkId, 
                TransportNames.transportsOf(networkCapabilities)
            )
            onDefaultNetworkChanged(untracked)
            return
        }

        // Otherwise, report the tracked record updated with the current id and transports.
        onDefaultNetworkChanged(record.copy(
            networkId = networkId,
            transports = TransportNames.transportsOf(networkCapabilities)
        ))
    }

    override fun onLost(network: Network) {
        super.onLost(network)

        Log.d("DnsBlockVpn/NetCallback", "onLost")

        // Looked up by the same string key as in onCapabilitiesChanged; an untracked network is
        // ignored.
        val unparsed = network.toString()

        // Forget the lost network if it is tracked.
        networkState.find(unparsed)?.let {
            // If the lost network was the current default, report that there is none.
            val current = networkState.current()
            // Only losing the current network is reported; losing any other tracked network is
            // silent.
            if (current != null && it.networkId == current.networkId) {
                onDefaultNetworkChanged(null)
            }
            // Removed after the report, so the listener still finds the lost record in
            // networkState.
            networkState.remove(it)
        }

        // Log the network state.
        Log.d("DnsBlockVpn/NetCallback", networkState.toString())
    }
}
