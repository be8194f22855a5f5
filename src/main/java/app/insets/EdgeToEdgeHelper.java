/*
 * Pads a container view by the system bar insets so its content stays clear of the bars, and asks
 * for light-colored status bar icons. Below the version check nothing happens.
 */
package app.insets;

import android.app.Activity;
import android.os.Build;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.dalnolor.zentaza.Utility;

public class EdgeToEdgeHelper {
    public static void applyWindowInsets(Activity activity,int container) {
        // This sets the app to go edge-to-edge for Android 15/API 35 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            try {
                final View mainLayout = activity.findViewById(container);
                ViewCompat.setOnApplyWindowInsetsListener(mainLayout, (v, insets) -> {
                    Insets barInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                    // This replaces any padding set in the layout rather than adding to it, and
                    // the listener sets it again on each insets dispatch.
                    mainLayout.setPadding(barInsets.left, barInsets.top, barInsets.right, barInsets.bottom);
                    // Consuming the insets stops them reaching child views, so they are not padded
                    // a second time.
                    return WindowInsetsCompat.CONSUMED;
                });
                WindowCompat.getInsetsController(activity.getWindow(), activity.getWindow().getDecorView()).setAppearanceLightStatusBars(false);
            } catch (Exception e) {
                Utility.logError("Failed to apply insets", "EEA", e);
            }
        }
    }
}
