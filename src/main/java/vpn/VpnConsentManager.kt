package vpn

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.VpnService
import androidx.fragment.app.FragmentManager
import com.dalnolor.dnsblockvpn.api.AppOverride
import vpn.apps.VpnFacade

/**
 * Records the parent's VPN consent and shows the consent rationale. Consent counts only while
 * it is recorded and Android still holds the VPN permission.
 */
object VpnConsentManager {
    private const val PREFS = "vpn_consent"
    private const val KEY_GRANTED = "granted"

    @Volatile
    private var granted: Boolean? = null

    private fun isRecorded(context: Context): Boolean =
        granted ?: context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getBoolean(KEY_GRANTED, false).also { granted = it }

    /** Null when Android already holds the VPN permission; otherwise the system prompt. */
    @JvmStatic
    fun getConsentIntent(context: Context): Intent? = VpnService.prepare(context)

    @JvmStatic
    fun needsConsent(context: Context): Boolean =
        !isRecorded(context) || VpnService.prepare(context) != null

    @JvmStatic
    fun markConsentGranted(context: Context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putBoolean(KEY_GRANTED, true).apply()
        granted = true
    }

    @JvmStatic
    fun onPermissionGranted(activity: Activity) = markConsentGranted(activity)

    /** Another signed-in user: the recorded answer is read again on next use. */
    @JvmStatic
    fun onUserChanged() {
        granted = null
    }

    @JvmStatic
    fun showConsentDialog(
        fragmentManager: FragmentManager,
        source: String,
        listener: VpnConsentDialog.ConsentListener
    ) {
        val dialog = VpnConsentDialog.create()
        dialog.setResultListener(listener)
        dialog.show(fragmentManager, "VpnConsentRationaleDialog")
    }

    /** A disabled app has all its DNS lookups blocked; an enabled one follows the rules. */
    @JvmStatic
    fun setAppEnabled(context: Context, packageName: String, enabled: Boolean) {
        VpnFacade.appListRepository.setAppOverride(
            context,
            packageName,
            if (enabled) AppOverride.DEFAULT else AppOverride.BLOCKED
        )
    }
}
