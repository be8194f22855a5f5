package vpn.apps

import com.dalnolor.dnsblockvpn.data.AppList
import kotlin.collections.r_2

/**
 * Runs inside a data store read, so all fields come from one read of the app list.
 */
fun AppList.toSnapshot(): AppListSnapshot {
    return AppListSnapshot(
        showSystemApps = this.showSystemApps,
        defaultMode = this.defaultMode,
        onVpn = r_2.K0(this.onVpn),
        notOnVpn = r_2.K0(this.notOnVpn),
        blockedApps = r_2.K0(this.blockedApps),
        customApps = r_2.K0(this.customApps)
    )
}
