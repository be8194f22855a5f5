/*
 * Copies stored app list settings into a snapshot, turning each of the four package collections
 * into a Set.
 */
package vpn.apps

import com.dalnolor.dnsblockvpn.data.AppList

fun AppList.toSnapshot(): AppListSnapshot {
    return AppListSnapshot(
        showSystemApps = this.showSystemApps,
        defaultMode = this.defaultMode,
        onVpn = this.onVpn.toSet(),
        notOnVpn = this.notOnVpn.toSet(),
        blockedApps = this.blockedApps.toSet(),
        customApps = this.customApps.toSet()
    )
}
