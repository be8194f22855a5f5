/*
 * Coordinates the DNS-blocking VPN with per-app filtering choices, the consent UI and cache
 * watching. startVpnManager must run first: it loads VpnFacade, registers a CacheChecker and
 * creates the CacheStateWatcher, which the other methods reach only through null-safe calls.
 * Override changes go through setAppVpnBlocked or setAppVpnCustom. Both end in updateVpnState,
 * which uses the current snapshot of blocked and custom apps to either start the VPN and watcher
 * or stop both.
 */
package vpn

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import androidx.fragment.app.FragmentManager
import com.dalnolor.dnsblockvpn.api.AppOverride
import com.dalnolor.zentaza.KidsLauncher
import com.dalnolor.zentaza.ZentaZaService
import com.dalnolor.zentaza.R
import com.dalnolor.zentaza.Utility
import com.dalnolor.zentaza.model.KidsApplication
import com.dalnolor.zentaza.model.User
import vpn.apps.VpnFacade

object VpnFilterManager {

    /**
     * Stays null until startVpnManager runs, so watcher start and stop calls before then do
     * nothing.
     */
    private var cacheWatcher: CacheStateWatcher? = null

    @JvmStatic
    fun startVpnManager(context: Context) {
        VpnFacade.load(context)
        val checker = CacheChecker(context)
        VpnFacade.registerListener(checker)
        cacheWatcher = CacheStateWatcher(context, checker)
    }

    @JvmStatic
    fun isVpnPrepared(activity: Activity): Boolean {
        // A null prepare intent is read as the VPN already being permitted.
        return VpnFacade.prepareVpnIntent(activity) == null
    }

    @JvmStatic
    fun getVpnPrepareIntent(activity: Activity): Intent? {
        return VpnFacade.prepareVpnIntent(activity)
    }

    @JvmStatic
    fun refreshCacheWatcher() {
        // Reattaches the watcher only while the VPN runs; start ignores a repeat for the same
        // user.
        if (VpnFacade.isVpnRunning) {
            cacheWatcher?.start()
        }
    }

    @JvmStatic
    fun setAppVpnBlocked(context: Context, packageName: String, blocked: Boolean) {
        // The override is a single value, so unblocking sets DEFAULT, which also clears any CUSTOM
        // setting for that package.
        VpnFacade.appListRepository.setAppOverride(
            context,
            packageName,
            if (blocked) AppOverride.BLOCKED else AppOverride.DEFAULT
        )
        updateVpnState(context)
    }

    @JvmStatic
    fun setAppVpnCustom(context: Context, packageName: String, custom: Boolean) {
        VpnFacade.appListRepository.setAppOverride(
            context,
            packageName,
            if (custom) AppOverride.CUSTOM else AppOverride.DEFAULT
        )
        updateVpnState(context)
    }

    @JvmStatic
    fun showConsentRationale(
        fragmentManager: FragmentManager,
        source: String,
        listener: VpnConsentDialog.ConsentListener
    ) {
        EventLogger.logEventPairs("VpnConsentRationaleShown", "source" to source)
        val dialog = VpnConsentDialog.create()
        // The wrapper logs the result with the same source before passing it on, so the result
        // event carries the source of the shown event.
        dialog.setResultListener { allowed ->
            EventLogger.logEventPairs(
                "VpnConsentRationaleResult",
                "source" to source,
                "result" to if (allowed) "allow" else "decline"
            )
            listener.onResult(allowed)
        }
        dialog.show(fragmentManager, "VpnConsentRationaleDialog")
    }

    @JvmStatic
    fun updateVpnState(context: Context) {
        val snapshot = VpnFacade.appListRepository.snapshotFlow.value
        val hasBlockedApps = snapshot.blockedApps.isEmpty().not() ||
            snapshot.customApps.isEmpty().not()
        val isAccessibilityServiceRunning = ZentaZaService.isServiceRunning()
        val isVpnFilterPermitted = Utility.isVpnFilterPermitted(context)
        // All three must hold: the accessibility service is running, at least one app is blocked
        // or custom, and VPN filtering is permitted. Losing any one stops the VPN if it is running
        // and detaches the watcher.
        if (isAccessibilityServiceRunning && hasBlockedApps && isVpnFilterPermitted) {
            VpnFacade.startVpn(context)
            cacheWatcher?.start()
        } else {
            if (VpnFacade.isVpnRunning) {
                VpnFacade.stopVpn(context)
            }
            cacheWatcher?.stop()
        }
    }

    /** Filtering needs setup while apps are set to be filtered and the VPN is not yet prepared. */
    @JvmStatic
    fun isFilteringSetupNeeded(activity: Activity): Boolean {
        val snapshot = VpnFacade.appListRepository.snapshotFlow.value
        val hasFilteredApps = snapshot.blockedApps.isNotEmpty() || snapshot.customApps.isNotEmpty()
        return hasFilteredApps && !isVpnPrepared(activity)
    }

    @JvmStatic
    fun getLastSyncTime(): Long {
        return VpnFacade.vpnStartTime
    }

    @JvmStatic
    fun warnIfBrowserNotDefault(activity: Activity) {
        if (Utility.hasShownBrowserDefaultWarning(activity)) {
            return
        }
        // The flag is stored before the dialog is posted, so the warning is offered at most once
        // even if the activity is gone when the post runs.
        Utility.setBrowserDefaultWarningShown(activity, true)
        activity.window.decorView.post { showBrowserDefaultDialog(activity) }
    }

    private fun showBrowserDefaultDialog(activity: Activity) {
        // The posted call runs later, so the activity may already be finishing.
        if (activity.isFinishing || activity.isDestroyed) {
            return
        }
        AlertDialog.Builder(activity)
            .setTitle(R.string.web_content_filtering_title)
            .setMessage(R.string.web_content_filtering_browsers_default_toast)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    @JvmStatic
    fun disableCustomFilteringIfUnused(context: Context, db: SQLiteDatabase, kidsApplication: KidsApplication) {
        // Custom filtering is turned off only when it is on, the app is assigned to no user and
        // its package is not installed.
        if (!kidsApplication.isCustomFilteringEnabled) {
            return
        }
        if (User.isAppAssignedToAUser(kidsApplication.id, db)) {
            return
        }
        if (Utility.getInstalledPackages(context.packageManager)
                .contains(kidsApplication.packageName)
        ) {
            return
        }
        kidsApplication.isCustomFilteringEnabled = false
        kidsApplication.updateById(db)
        setAppVpnCustom(context, kidsApplication.packageName, false)
    }

    @JvmStatic
    fun resetCustomFilteringForUser(context: Context, db: SQLiteDatabase, userId: Long) {
        // An unknown user id returns without changes.
        val user = User.GetUser(userId, db) ?: return
        val manager = context.packageManager
        val installedPackages = Utility.getInstalledPackages(manager)
        val customFilteringApps = KidsApplication.getAllCustomFilteringEnabled(db)
        for (app in customFilteringApps) {
            if (installedPackages.contains(app.packageName)) {
                continue
            }
            // Assignment to any user is checked, as in disableCustomFilteringIfUnused.
            if (user.isAppAssigned(app.id, db) || User.isAppAssignedToAUser(app.id, db)) {
                continue
            }
            app.isCustomFilteringEnabled = false
            app.updateById(db)
            // Each cleared app calls setAppVpnCustom, so updateVpnState runs once per cleared app.
            setAppVpnCustom(context, app.packageName, false)
        }
    }
}
