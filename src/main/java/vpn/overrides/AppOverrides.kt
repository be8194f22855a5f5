package vpn.overrides

import com.dalnolor.dnsblockvpn.api.AppOverride
import com.dalnolor.dnsblockvpn.data.AppList

/**
 * Puts the package in the one list its override names; DEFAULT leaves it in none.
 */
fun applyAppOverride(appList: AppList, packageName: String, override: AppOverride) {
    appList.onVpn.remove(packageName)
    appList.notOnVpn.remove(packageName)
    appList.blockedApps.remove(packageName)
    appList.customApps.remove(packageName)
    when (override) {
        AppOverride.ALWAYS -> appList.onVpn.add(packageName)
        AppOverride.NEVER -> appList.notOnVpn.add(packageName)
        AppOverride.BLOCKED -> appList.blockedApps.add(packageName)
        AppOverride.CUSTOM -> appList.customApps.add(packageName)
        AppOverride.DEFAULT -> Unit
    }
}
