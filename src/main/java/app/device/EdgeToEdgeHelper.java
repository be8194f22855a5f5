/*
 * On Android 15 (API 35) and later, pads one view of an activity by the system bar insets and
 * turns off the light status-bar appearance. On earlier versions it does nothing. Any failure is
 * logged rather than thrown.
 */
package app.device;

import android.app.Activity;
import android.os.Build;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import logging.ErrorLogger;

public class EdgeToEdgeHelper
{
    public static void applyEdgeToEdgeInsets(Activity activity, int scrollViewId)
    {
        // Android 15+ (API 35)
        if (Build.VERSION.SDK_INT >= 35)
        {
            try
            {
                View scrollView = activity.findViewById(scrollViewId);

                // Pad the view by the insets reported for it
                ViewCompat.setOnApplyWindowInsetsListener(scrollView, (v, insets) ->
                {
                    Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                    // This replaces all four padding values, so padding set in the layout is
                    // overwritten.
                    scrollView.setPadding(
                            systemBars.left,
                            systemBars.top,
                            systemBars.right,
                            systemBars.bottom
                    );
                    // Consuming the insets stops them reaching child views, so they do not pad a
                    // second time.
                    return WindowInsetsCompat.CONSUMED;
                });

                // Passing false draws the status bar icons for a dark background.
                WindowCompat.getInsetsController(activity.getWindow(),
                                activity.getWindow().getDecorView())
                        .setAppearanceLightStatusBars(false);

            } catch (Exception e)
            {
                ErrorLogger.log("Failed to apply insets", "EEA", e);
            }
        }
    }
}
