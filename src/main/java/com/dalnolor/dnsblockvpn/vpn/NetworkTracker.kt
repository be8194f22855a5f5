package com.dalnolor.dnsblockvpn.vpn

/**
 * The networks the default-network callback has reported, keyed by their id; the last one
 * updated is the current default.
 */
class NetworkTracker {
    private val networks = LinkedHashMap<String, NetworkDetails>()
    private var currentKey: String? = null

    @Synchronized
    fun find(key: String): NetworkDetails? = networks[key]

    @Synchronized
    fun current(): NetworkDetails? = currentKey?.let { networks[it] }

    /**
     * A running or waiting VPN reconnects when the default network is another one than before
     * (another id or other transports).
     */
    @Synchronized
    fun shouldReconnect(network: NetworkDetails, status: VpnStatus): Boolean {
        if (status != VpnStatus.RUNNING && status != VpnStatus.WAITING_FOR_NETWORK) return false
        return current() != network
    }

    @Synchronized
    fun update(network: NetworkDetails) {
        val key = network.networkId.toString()
        networks[key] = network.copy()
        currentKey = key
    }

    @Synchronized
    fun remove(network: NetworkDetails) {
        val key = network.networkId.toString()
        networks.remove(key)
        if (currentKey == key) currentKey = null
    }

    @Synchronized
    fun clear() {
        networks.clear()
        currentKey = null
    }

    fun reset() = clear()

    @Synchronized
    override fun toString(): String = "NetworkTracker { current: $currentKey, networks: ${networks.values} }"
}
