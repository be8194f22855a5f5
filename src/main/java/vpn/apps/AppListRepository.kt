/*
 * Keeps a StateFlow of the app list snapshot in step with the settings store. The first read
 * happens lazily, and each app override writes to the store, reads it back into the flow, then
 * restarts the VPN service.
 */
package vpn.apps

import android.content.Context
import com.dalnolor.dnsblockvpn.api.AppOverride
import com.dalnolor.dnsblockvpn.data.SettingsStore
import com.dalnolor.dnsblockvpn.vpn.DnsVpnService
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import vpn.engine.DnsFilterEngine
import vpn.overrides.applyAppOverride

object AppListRepository {
    private val dataStore: SettingsStore get() = DnsFilterEngine.settingsStore()

    private val _snapshotFlow: MutableStateFlow<AppListSnapshot> by lazy {
        // Reads the store on first access, so DnsFilterEngine must supply a settings store by
        // then.
        MutableStateFlow(dataStore.read { it.appList.toSnapshot() })
    }

    val snapshotFlow: StateFlow<AppListSnapshot> get() = _snapshotFlow.asStateFlow()

    fun setAppOverride(
        context: Context,
        packageName: String,
        override: AppOverride
    ) {
        dataStore.update {
            applyAppOverride(it.appList, packageName, override)
        }
        refreshSnapshot()
        DnsVpnService.restartVpnService(context)
    }

    private fun refreshSnapshot() {
        val snapshot = dataStore.read { it.appList.toSnapshot() }
        // StateFlow ignores a value equal to the current one, so an override that leaves the list
        // unchanged emits nothing.
        _snapshotFlow.value = snapshot
    }

}
