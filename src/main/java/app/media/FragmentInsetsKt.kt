package app.media

import android.os.Build
import android.view.View
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.fragment.app.Fragment
import app.core.R
import logging.ErrorLogger

/**
 * Applies the system bar insets to a view as padding.
 * No-op on Android versions below API 35 or when the fragment has no view.
 *
 * @param applyToView The view ID to apply insets to; defaults to [R.id.insets_root].
 * @param apply Called with the applied insets; does nothing by default.
 */
fun Fragment.applyInsets(applyToView: Int = R.id.insets_root, apply: (Insets) -> Unit = {}) {
    // Below API 35 nothing is registered, so the target view keeps the padding it already has.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) return
    try {
        val rootView = view ?: return
        // If no view has this ID, assigning to the non-null type throws, and the catch below logs
        // it.
        val view: View = rootView.findViewById(applyToView)
        ViewCompat.setOnApplyWindowInsetsListener(view) { _: View, windowInsets: WindowInsetsCompat ->
            val systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
            // All four sides are overwritten, so any padding set on this view elsewhere is
            // replaced.
            view.updatePadding(
                left = systemBars.left,
                top = systemBars.top,
                right = systemBars.right,
                bottom = systemBars.bottom
            )
            apply(systemBars)
            // Returning CONSUMED stops these insets from being passed on to child views.
            WindowInsetsCompat.CONSUMED
        }
    } catch (e: Exception) {
        ErrorLogger.log("Failed to apply insets", "EEF", e)
    }
}
