/*
 * Holds per-app routing choices as serializable sets of package names and sorts each installed app
 * into caller-supplied on-VPN and not-on-VPN sets. Blocked and custom packages also have their
 * UIDs recorded, and custom UIDs are mapped back to package names.
 */
package com.dalnolor.dnsblockvpn.data

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import kotlinx.serialization.Serializable

@Serializable
data class AppList(
    val showSystemApps: Boolean = false,
    val defaultMode: AllowListMode = AllowListMode.ON_VPN,
    val onVpn: MutableSet<String> = linkedSetOf(),
    val notOnVpn: MutableSet<String> = linkedSetOf(),
    val blockedApps: MutableSet<String> = linkedSetOf(),
    val customApps: MutableSet<String> = linkedSetOf(),
) {
    /**
     * Only adds to the passed collections and never clears them, so leftover entries stay mixed
     * with the new results. A package listed in both onVpn and notOnVpn goes on the VPN, because
     * the first matching when branch wins.
     */
    fun partitionApps(
        selfPackageName: String,
        pm: PackageManager,
        totalOnVpn: MutableSet<String>,
        totalNotOnVpn: MutableSet<String>,
        totalBlockedUids: MutableSet<Int>,
        totalCustomUids: MutableSet<Int>,
        totalCustomUidPackageNames: MutableMap<Int, String>
    ) {
        for (info in pm.getInstalledApplications(0)) {
            val pkg = info.packageName
            val isBlocked = blockedApps.contains(pkg)
            val isCustom = customApps.contains(pkg)

            // UIDs are recorded before the when, so even this app's own package can land in the
            // blocked or custom UID sets.
            if (isBlocked) totalBlockedUids.add(info.uid)
            if (isCustom) {
                totalCustomUids.add(info.uid)
                // If several packages share one UID, the map keeps only the last package name
                // seen.
                totalCustomUidPackageNames[info.uid] = pkg
            }

            when {
                // This app always goes on the VPN
                pkg == selfPackageName -> totalOnVpn.add(pkg)
                
                // Explicitly blocked apps go on the VPN
                isBlocked -> totalOnVpn.add(pkg)
                
                // Custom apps go on the VPN
                isCustom -> totalOnVpn.add(pkg)
                
                // Manual overrides
                onVpn.contains(pkg) -> totalOnVpn.add(pkg)
                notOnVpn.contains(pkg) -> totalNotOnVpn.add(pkg)
                
                // Default fallback
                defaultMode == AllowListMode.ON_VPN -> totalOnVpn.add(pkg)
                defaultMode == AllowListMode.NOT_ON_VPN -> totalNotOnVpn.add(pkg)
                defaultMode == AllowListMode.AUTO -> {
                    // For example, under AUTO a package with FLAG_SYSTEM set goes to
                    // totalNotOnVpn, and a user-installed one goes to totalOnVpn.
                    val isSystem = (info.flags and ApplicationInfo.FLAG_SYSTEM) != 0
                    if (isSystem) totalNotOnVpn.add(pkg) else totalOnVpn.add(pkg)
                }
            }
        }
    }
}
