package remotecontrol

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity

/**
 * Leaving the remote-control wizard before it is done: the caller gets RESULT_CANCELED.
 */
object OnboardingActions {
    fun exit(activity: AppCompatActivity) {
        activity.setResult(Activity.RESULT_CANCELED)
        activity.finish()
    }
}
