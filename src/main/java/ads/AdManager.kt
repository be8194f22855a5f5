/*
 * The ad manager. Ads are not served (see the Google Mobile Ads stand-in in stubs/): no ad is ever
 * loaded, so showAd shows nothing and never calls onShown, and nothing waits on a watched ad.
 */
package ads

import android.app.Activity
import com.dalnolor.zentaza.Utility
import com.dalnolor.zentaza.activities.AdsAction

object AdManager {
    fun showAd(activity: Activity, action: AdsAction, onShown: () -> Unit) {
        Utility.logVerbose("no ad to show for $action", "AdManager")
    }
}
