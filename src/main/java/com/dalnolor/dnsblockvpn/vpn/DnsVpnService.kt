/*
 * Runs a DNS-filtering VPN as a foreground service, driven by intents that carry a Command ordinal
 * and are built by the companion helpers. A START command shows the notification, reloads the rule
 * database on a coroutine, and then creates a VpnEngineThread on the main thread. The engine calls
 * back into createConfig, getProtector and getConnectionOwnerResolver, and posts its status
 * changes back to transitionStatus. The companion's statusState is the one status shared by the
 * service and its callers; transitionStatus registers the default-network callback when the engine
 * is waiting or running and removes it when stopping. Network changes then trigger reconnects
 * through the engine.
 */
package com.dalnolor.dnsblockvpn.vpn

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.net.ConnectivityManager
import android.net.VpnService
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.system.OsConstants
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import app.forwarder.UpstreamAddress
import com.dalnolor.dnsblockvpn.data.AllowListMode
import com.dalnolor.dnsblockvpn.data.rules.RuleDatabaseLoader
import java.net.DatagramSocket
import java.net.InetSocketAddress
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import com.dalnolor.zentaza.R
import vpn.engine.DnsFilterEngine

/**
 * DNS-based content blocking VpnService.
 */
class DnsVpnService : VpnService(), VpnHost {
  /**
   * Null until startVpn's posted block creates the engine, and set back to null by stopVpn; a
   * non-null value makes startVpn return early.
   */
  private var engine: VpnEngineThread? = null
  /**
   * Engine status changes and the deferred engine creation are posted here, so statusState and
   * engine are only written from the main thread.
   */
  private val mainHandler = Handler(Looper.getMainLooper())

  /**
   * SupervisorJob keeps one failed launch from cancelling the scope, so later database reloads can
   * still run; onDestroy cancels the whole scope.
   */
  private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

  private val networkTracker = NetworkTracker()

  /**
   * Guarded by callbackLock so that registering and unregistering each happen at most once per
   * pairing, even when the engine and network callbacks race.
   */
  private var callbackRegistered = false
  private val callbackLock = Any()

  private val connectivityCallback = DefaultNetworkCallback(networkTracker, ::onDefaultNetworkChanged)

  private lateinit var notificationBuilder: NotificationCompat.Builder

  /**
   * Returns Process.INVALID_UID when ConnectivityManager is unavailable or the UDP owner lookup
   * throws, so callers get a sentinel rather than an exception.
   */
  private val uidResolver = object : ConnectionOwnerResolver {
    override fun resolveOwnerUid(local: InetSocketAddress, remote: InetSocketAddress): Int {
      val cm: ConnectivityManager =
        getSystemService(ConnectivityManager::class.java) ?: return Process.INVALID_UID
      return try {
        cm.getConnectionOwnerUid(OsConstants.IPPROTO_UDP, local, remote)
      } catch (e: Exception) {
        Log.w(TAG, "getUidForUdpFlow: lookup failed", e)
        Process.INVALID_UID
      }
    }
  }

  /**
   * Protecting a socket keeps its traffic out of the tunnel; this delegates to VpnService.protect
   * and returns its success flag.
   */
  private val socketProtector = object : SocketProtector {
    override fun protect(socket: DatagramSocket): Boolean {
      return this@DnsVpnService.protect(socket)
    }
  }

  /**
   * This is the callback for the [VpnEngineThread]. Status transitions happen on engine thread,
   * but StateFlow stuff happens on the main thread, because of this we need handlers.
   */
  private fun transitionStatus(newStatus: VpnStatus) {
    // Transitions the status flow rejects are logged and dropped, so a late status from an engine
    // that is already stopping cannot move the state backwards.
    Log.i(TAG, "Updating status " + statusFlow.value + " -> " + newStatus)
    if (!statusFlow.value.isValidTransition(newStatus)) {
      Log.w(
        TAG,
        "Attempted invalid status transition! Ignoring - " + statusFlow.value + " -> " + newStatus,
      )
      return
    }

    // Registering is idempotent, so repeated RUNNING or WAITING_FOR_NETWORK reports add only one
    // callback; STOPPING removes it before the engine goes down.
    when (newStatus) {
      VpnStatus.WAITING_FOR_NETWORK,
      VpnStatus.RUNNING,
        -> registerNetworkCallback()
      VpnStatus.STOPPING -> unregisterNetworkCallback()
      else -> {}
    }

    // Written last, so the network callback state already matches the status by the time
    // collectors of statusFlow see it.
    statusState.value = newStatus
  }

  /**
   * Creates a notification channel for the VPN status a notification manager so that android
   * doesn't complain about foreground service requirements.
   */
  private fun createNotificationChannel() {
    // IMPORTANCE_LOW keeps the persistent VPN notification silent.
    val channel = NotificationChannel(
      NOTIFICATION_CHANNEL_ID,
      getString(R.string.app_name),
      NotificationManager.IMPORTANCE_LOW,
    )

    val manager = getSystemService(NotificationManager::class.java)
    manager?.createNotificationChannel(channel)
  }

  /**
   * Synchronized because connectivity callbacks arrive on a system thread while the same tracker
   * is also reset from unregisterNetworkCallback.
   */
  @Synchronized
  private fun onDefaultNetworkChanged(network: NetworkDetails?) {
    Log.d(TAG, "onDefaultNetworkChanged")
    // Losing the default network clears the stored details, so the next non-null network is
    // compared against nothing; a reconnect is attempted only if the VPN is running or waiting.
    if (network == null) {
      Log.d(TAG, "New network is null")
      networkTracker.clear()
      reconnectIfRunning()
      return
    } else {
      // Checked before update so the tracker decides against the previously stored network rather
      // than the one just reported.
      if (networkTracker.shouldReconnect(network, statusFlow.value)) {
        Log.i(TAG, "Default network changed, reconnecting")
        reconnectIfRunning()
      }
      networkTracker.update(network)
    }
    Log.d(TAG, networkTracker.toString())
  }

  private fun reconnect() {
    Log.d(TAG, "Reconnecting")
    // Unregistering also resets the tracker; the engine's next RUNNING or WAITING_FOR_NETWORK
    // status registers the callback again through transitionStatus.
    unregisterNetworkCallback()
    engine?.reconnect()
  }

  private fun reconnectIfRunning() {
    // Only RUNNING and WAITING_FOR_NETWORK allow a reconnect; STARTING, RECONNECTING, STOPPING and
    // STOPPED ignore network changes.
    if (statusFlow.value != VpnStatus.RUNNING && statusFlow.value != VpnStatus.WAITING_FOR_NETWORK) {
      Log.d(TAG, "Reconnection rejected, VPN is neither running nor waiting for network")
      return
    }

    reconnect()
  }

  private fun registerNetworkCallback() {
    synchronized(callbackLock) {
      if (callbackRegistered) {
        return
      }
      try {
        getSystemService(ConnectivityManager::class.java)
          ?.registerDefaultNetworkCallback(connectivityCallback)
        // Set only after a registration that did not throw; a null ConnectivityManager still marks
        // it registered.
        callbackRegistered = true
      } catch (ex: Exception) {
        Log.w(TAG, "Failed to register connectivity changed callback", ex)
      }
    }
  }

  /**
   * Get a snapshot configuration list of all of the available upstreams.
   *
   * A given upstream is only present in the returned list if it has a resolved IP address.
   */
  private fun resolveUpstreams(): List<UpstreamAddress.Standard> {
    // Only the first address of each active server is used, on port 53; a server with an empty
    // address list is skipped, and if every server is skipped a single fallback upstream is used
    // so the tunnel always has one DNS server.
    val dnsServers =
      DnsFilterEngine.settingsStore().read { it.dnsServers.activeStandardServers }

    val upstreams = mutableListOf<UpstreamAddress.Standard>()
    dnsServers.forEach { item ->
      val ipv4 = item.addressList.firstOrNull()
      if (ipv4 != null) {
        upstreams.add(UpstreamAddress.Standard(ipv4, 53))
      }
    }
    if (upstreams.isEmpty()) {
      Log.w(TAG, "resolveUpstreams: No DNS servers configured, falling back to 1.1.1.1")
      upstreams.add(UpstreamAddress.Standard("1.1.1.1", 53))
    }

    return upstreams
  }

  private fun showForegroundNotification() {
    val notification = notificationBuilder.build()
    // From Android 14 a foreground service type must be passed to startForeground, so the
    // special-use type is given there, while older versions use the two-argument form.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
      startForeground(
        NOTIFICATION_ID,
        notification,
        ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE,
      )
    } else {
      startForeground(NOTIFICATION_ID, notification)
    }
  }

  /**
   * Starts the VPN.
   */
  private fun startVpn() {
    // VpnService.prepare returns null only when the user has already granted VPN consent;
    // otherwise no Intent can be shown from a service, so the service stops itself.
    if (prepare(this) == null) {
      if (engine != null) {
        Log.w(TAG, "startVpn: Engine thread already running")
        return
      }

      // STARTING is set at once so that isActive is true and a repeated start request is refused
      // while the database loads.
      transitionStatus(VpnStatus.STARTING)

      // Load the rule database before the engine is started.
      scope.launch {
        try {
          // A load failure is logged, and startup continues with the rules already in memory
          // instead of aborting.
          RuleDatabaseLoader.reloadRuleDatabase(applicationContext)
        } catch (e: Exception) {
          Log.e(TAG, "startVpn: Failed to load rule database, starting with whatever is currently loaded", e)
        }

        // If start had been cancelled in the meantime, don't start the engine now...
        mainHandler.post {
          // The status check handles a stop that arrived during loading: stopVpn moves the status
          // off STARTING, so no engine is created after the service has been told to stop.
          if (statusFlow.value == VpnStatus.STARTING && engine == null) {
            engine = VpnEngineThread(this@DnsVpnService) { newStatus ->
              mainHandler.post { transitionStatus(newStatus) }
            }
          }
        }
      }
    } else {
      Log.e(TAG, "startVpn: VPN preparation not confirmed, refusing to start")
      stopSelf()
    }
  }

  private fun stopVpn() {
    Log.i(TAG, "Stopping service")

    // STOPPING is reported before the engine is stopped, which also unregisters the network
    // callback so network changes cannot start a reconnect during shutdown.
    transitionStatus(VpnStatus.STOPPING)

    engine?.let {
      it.stop()
      it.releaseWakeup()
    }
    engine = null

    unregisterNetworkCallback()
    // After this the companion reports inactive, so startVpnService will accept a new start
    // request.
    transitionStatus(VpnStatus.STOPPED)

    stopForeground(STOP_FOREGROUND_REMOVE)
    stopSelf()
  }

  private fun unregisterNetworkCallback() {
    synchronized(callbackLock) {
      if (!callbackRegistered) {
        return
      }
      try {
        getSystemService(ConnectivityManager::class.java)
          ?.unregisterNetworkCallback(connectivityCallback)
      } catch (ex: Exception) {
        Log.w(TAG, "Failed to unregister connectivity changed callback", ex)
      }
      // Cleared even when unregistering throws, so a later register is not blocked by a stale
      // flag.
      callbackRegistered = false
      networkTracker.reset()
    }
  }

  /**
   * Configures a TUN.
   *
   * It has three primary components.
   * - Addresses for fake servers, each of which must route to its DNS server.
   * - Allow listing packages.
   * - DNS servers that refer to the above fake servers.
   */
  override fun createConfig(): VpnConfig {
    Log.d(TAG, "configureTun: Configuring")

    val connectivityManager = getSystemService(ConnectivityManager::class.java)
    // Failing here with NO_NETWORK lets the engine treat a missing network as its own error case,
    // separate from configuration failures.
    if (connectivityManager?.activeNetwork == null) {
      throw VpnLoopException(VpnLoopError.NO_NETWORK, "No active network")
    }

    val builder = Builder()
    var prefix: String? = null
    for (candidatePrefix in tunPrefixes) {
      try {
        builder.addAddress("$candidatePrefix.1", 24)
        prefix = candidatePrefix
        break
      } catch (e: IllegalArgumentException) {
        // Cannot use this prefix so try next one in list...
        Log.d(TAG, "configureTun: Unable to use prefix $candidatePrefix", e)
      }
    }
    if (prefix == null) {
      // Highly unlikely but if this ever fails then that's concerning...
      throw VpnLoopException(VpnLoopError.CONFIGURATION_FAILURE, "Could not find a usable tun prefix")
    }
    val upstreams = resolveUpstreams()

    // Configure the tunnel to route DNS requests to the fake DNS servers.
    // Each DNS request to the fake DNS server will map over to sequential addresses in
    // the tun prefix (192.0.2.2, 192.0.2.3, 192.0.2.4, etc).
    var i = 0
    val fakeDnsServerAddresses = LinkedHashMap<String, UpstreamAddress.Standard>()
    for (upstream in upstreams) {
      // The counter advances before the address is built, so the first upstream gets host .2
      // because .1 is the tunnel address; a failed add still uses up its number.
      i++
      val fakeDnsServer = "$prefix.${i + 1}"
      try {
        // The /32 route sends only traffic for that fake resolver into the tunnel; the map records
        // which real upstream each fake address forwards to.
        builder.addDnsServer(fakeDnsServer).addRoute(fakeDnsServer, 32)
        fakeDnsServerAddresses[fakeDnsServer] = upstream
        Log.i(TAG, "configureTun: Adding DNS server ${upstream.address} as $fakeDnsServer")
      } catch (ex: Exception) {
        Log.e(TAG, "configureTun: Cannot add DNS server ${upstream.address}", ex)
      }
    }

    if (fakeDnsServerAddresses.isEmpty()) {
      throw VpnLoopException(VpnLoopError.CONFIGURATION_FAILURE, "No upstream DNS server could be added to the tun")
    }
    // Blocking mode makes reads on the tun descriptor wait for packets; AF_INET is the only family
    // allowed, which matches the IPv4-only upstream list.
    builder.setBlocking(true)
    builder.allowBypass()
    builder.allowFamily(OsConstants.AF_INET)
    builder.setMetered(false)

    val packages = configurePackages(builder)

    val tunDescriptor = try {
      builder
        .setSession("Internet Filtering VPN")
        .apply {
          // Clicking on "tap for details" will bring activity instead of showing nothing
          buildContentIntent(this@DnsVpnService)?.let { setConfigureIntent(it) }
        }
        .establish()
    } catch (ex: Exception) {
      // Both a thrown error and a null descriptor (which establish returns when VPN consent has
      // been revoked) are reported as CONFIGURATION_FAILURE.
      throw VpnLoopException(VpnLoopError.CONFIGURATION_FAILURE, "VpnService.Builder.establish() failed", ex)
    } ?: throw VpnLoopException(VpnLoopError.CONFIGURATION_FAILURE, "Got null descriptor from VpnService.Builder")

    Log.i(TAG, "configureTun: Configured")
    return VpnConfig(
      tunDescriptor,
      fakeDnsServerAddresses,
      packages.blockedUids,
      packages.customUids,
      packages.customUidPackageNames,
    )
  }

  override fun getConnectionOwnerResolver(): ConnectionOwnerResolver {
    return uidResolver
  }

  override fun getProtector(): SocketProtector {
    return socketProtector
  }

  /**
   * Configure package blocking settings.
   */
  fun configurePackages(builder: Builder): PackageOverrideUids {
    // partitionApps fills these collections; blocked and custom UIDs go to the engine in
    // VpnConfig, while only one of the package sets is applied to the builder.
    val allowedApps = HashSet<String>()
    val deniedApps = HashSet<String>()
    val blockedUids = HashSet<Int>()
    val customUids = HashSet<Int>()
    val customUidPackageNames = HashMap<Int, String>()

    val settings = DnsFilterEngine.settingsStore()
    settings.read {
      it.appList.partitionApps(
        selfPackageName = packageName,
        pm = packageManager,
        totalOnVpn = allowedApps,
        totalNotOnVpn = deniedApps,
        totalBlockedUids = blockedUids,
        totalCustomUids = customUids,
        totalCustomUidPackageNames = customUidPackageNames,
      )
    }

    // In NOT_ON_VPN mode only the listed apps are routed through the VPN; in any other mode every
    // app is routed except the denied ones. Android does not allow both allowed and disallowed
    // lists on one builder. A package that cannot be found is logged and skipped.
    when (settings.read { it.appList.defaultMode }) {
      AllowListMode.NOT_ON_VPN -> {
        for (packageName in allowedApps) {
          try {
            builder.addAllowedApplication(packageName)
          } catch (e: Exception) {
            Log.w(TAG, "configurePackages: Cannot allow app on VPN", e)
          }
        }
      }

      else -> {
        for (packageName in deniedApps) {
          try {
            builder.addDisallowedApplication(packageName)
          } catch (e: Exception) {
            Log.w(TAG, "configurePackages: Cannot disallow app from VPN", e)
          }
        }
      }
    }

    return PackageOverrideUids(blockedUids, customUids, customUidPackageNames)
  }

  override fun onCreate() {
    super.onCreate()
    // DnsVpnService can be `START_STICKY`, it can be killed and restarted with a null intent.
    DnsFilterEngine.load(applicationContext)

    createNotificationChannel()

    // onStartCommand uses this builder when it calls startForeground, so it has to be ready before
    // any command is handled.
    val builder = NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
      .setSmallIcon(android.R.drawable.ic_lock_lock)
      .setPriority(NotificationCompat.PRIORITY_LOW)
      .setOngoing(true)
      .setContentTitle(getString(R.string.app_name))
      .setContentText(getString(R.string.vpn_notification_text))

    // Clicking on the notification will bring the activity forward
    buildContentIntent(this)?.let(builder::setContentIntent)

    notificationBuilder = builder
  }

  override fun onDestroy() {
    Log.i(TAG, "Destroyed, shutting down")
    // Stopping here runs the full shutdown even when the system destroys the service without a
    // STOP command; the later unregister returns at once because the flag is already cleared.
    stopVpn()

    unregisterNetworkCallback()

    scope.cancel()

    super.onDestroy()
  }

  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    // A null intent means the system restarted this sticky service, which is treated as a request
    // to start again.
    val command = if (intent == null) {
      Command.START
    } else {
      Command.entries[intent.getIntExtra(EXTRA_INTENT_COMMAND, Command.START.ordinal)]
    }

    Log.i(TAG, "Received command - $command")

    when (command) {
      Command.START -> {
        // The foreground notification comes first because a service started through
        // startForegroundService must call startForeground soon after it starts.
        showForegroundNotification()
        startVpn()
      }
      Command.STOP -> stopVpn()
      Command.RECONNECT -> reconnect()

      Command.RELOAD_DATABASE -> {
        // Reloading runs off the main thread and does not touch the engine or the status.
        scope.launch {
          try {
            RuleDatabaseLoader.reloadRuleDatabase(applicationContext)
          } catch (e: Exception) {
            Log.e(TAG, "Failed to reload rule database", e)
          }
        }
      }
    }
    // START_STICKY asks the system to recreate the service with a null intent after it is killed.
    return START_STICKY
  }

  /**
   * Consolidated VPN control logic based on VPNStatus.
   */
  companion object {
    private const val TAG: String = "DnsBlockVpn/Service"

    private const val EXTRA_INTENT_COMMAND: String = "COMMAND"

    private const val NOTIFICATION_ID = 1

    private const val NOTIFICATION_CHANNEL_ID = "dns_block_vpn_service"

    /**
     * Kept in the companion so the status outlives any single service instance and can be read
     * without binding to the service.
     */
    private val statusState = MutableStateFlow(VpnStatus.STOPPED)
    val statusFlow: StateFlow<VpnStatus> = statusState.asStateFlow()

    private val tunPrefixes = arrayOf(
      "192.0.2",
      "198.51.100",
      "203.0.113",
    )

    /**
     * True in every state except STOPPED, including STOPPING and WAITING_FOR_NETWORK.
     */
    fun isActive(): Boolean = statusFlow.value != VpnStatus.STOPPED

    fun isVpnRunning(): Boolean {
      // Narrower than isActive: WAITING_FOR_NETWORK and STOPPING count as not running, so
      // restartVpnService ignores them.
      return statusFlow.value == VpnStatus.RUNNING ||
        statusFlow.value == VpnStatus.RECONNECTING ||
        statusFlow.value == VpnStatus.STARTING
    }

    /**
     * Sends intent which will trigger reconnection.
     */
    fun restartVpnService(context: Context) {
      if (!isVpnRunning()) {
        Log.w(TAG, "VPN is stopped, cannot restart")
        return
      }

      context.startService(buildReconnectIntent(context))
    }

    /**
     * Sends intent which will start VPN service.
     */
    fun startVpnService(context: Context) {
      if (isActive()) {
        Log.w(TAG, "VPN is already active")
        return
      }

      // Starting uses startForegroundService because the service promotes itself to the foreground
      // as soon as it receives START.
      ContextCompat.startForegroundService(context, buildStartIntent(context))
    }

    /**
     * Sends intent which will stop VPN service.
     */
    fun stopVpnService(context: Context) {
      if (!isActive()) {
        Log.w(TAG, "VPN is already stopped")
        return
      }

      context.startService(buildStopIntent(context))
    }

    fun buildStartIntent(context: Context): Intent {
      return buildCommandIntent(context, Command.START)
    }

    fun buildStopIntent(context: Context): Intent {
      return buildCommandIntent(context, Command.STOP)
    }

    fun buildReconnectIntent(context: Context): Intent {
      return buildCommandIntent(context, Command.RECONNECT)
    }

    private fun buildCommandIntent(context: Context, command: Command): Intent {
      // The command travels as its enum ordinal, and onStartCommand indexes Command.entries with
      // it; a missing extra defaults to START.
      return Intent(context, DnsVpnService::class.java)
        .putExtra(EXTRA_INTENT_COMMAND, command.ordinal)
    }

    private fun buildContentIntent(context: Context): PendingIntent? {
      // Returns null when no main activity class is set, and callers then skip the content or
      // configure intent.
      val activityClass = DnsFilterEngine.mainActivityClass ?: return null

      val intent = Intent(context, activityClass)
        .setFlags(
          Intent.FLAG_ACTIVITY_CLEAR_TOP or
            Intent.FLAG_ACTIVITY_SINGLE_TOP,
        )

      // FLAG_IMMUTABLE prevents other apps from changing the wrapped intent, and newer Android
      // versions require a mutability flag on every PendingIntent.
      return PendingIntent.getActivity(context, 41, intent, PendingIntent.FLAG_IMMUTABLE)
    }
  }
}
