package app.device;

import android.app.Activity;
import android.os.Build;
import android.view.View;

import androidx.core.graphics.b_2;
import androidx.core.view.b1_2;
import androidx.core.view.c1_2;
import androidx.core.view.p0_2;

import logging.ErrorLogger;

public class EdgeToEdgeHelper
{
    /**
     * Does nothing below API 35. Failures are logged, never thrown to the caller.
     */
    public static void applyEdgeToEdgeInsets(Activity activity, int scrollViewId)
    {
        // Android 15+ (API 35)
        if (Build.VERSION.SDK_INT >= 35)
        {
            try
            {
                View scrollView = activity.findViewById(scrollViewId);

                // Pad the view by the insets reported for it
                p0_2.z0(scrollView, (v, insets) ->
                {
                    androidx.core.graphics.b_2 systemBars = insets.f(c1_2.l_2.c());
                    // Overwrites any padding the view already had, including padding set in the
                    // layout.
                    scrollView.setPadding(
                            systemBars.a,
                            systemBars.b,
                            systemBars.c,
                            systemBars.d
                    );
                    return c1_2.b;
                });

                androidx.core.view.b1_2.a(activity.getWindow(),
                                activity.getWindow().getDecorView())
                        .a(false);

            } catch (Exception e)
            {
                // The activity carries on without the inset handling.
                ErrorLogger.log("Failed to apply insets", "EEA", e);
            }
        }
    }
}
