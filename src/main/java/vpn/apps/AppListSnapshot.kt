/*
 * Holds a value-compared copy of the app list settings, with package names kept in sets.
 */
package vpn.apps

import com.dalnolor.dnsblockvpn.data.AllowListMode

data class AppListSnapshot(
    val showSystemApps: Boolean,
    val defaultMode: AllowListMode,
    val onVpn: Set<String>,
    val notOnVpn: Set<String>,
    val blockedApps: Set<String>,
    val customApps: Set<String>
)
