/*
 * Stand-in for the ad manager (ads are not served): no ad is ever loaded, so showAd shows nothing
 * and never calls onShown, and whatever waits for a watched ad is not unlocked.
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
