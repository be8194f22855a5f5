package app.insets;

import android.app.Activity;
import android.os.Build;
import android.view.View;

import androidx.core.view.b1_2;
import androidx.core.view.c1_2;
import androidx.core.view.p0_2;

import logging.ErrorLogger;

public class EdgeToEdgeHelper {
    public static void applyWindowInsets(Activity activity,int container) {
        // This sets the app to go edge-to-edge for Android 15/API 35 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            try {
                final View mainLayout = activity.findViewById(container);
                p0_2.z0(mainLayout, (v, insets) -> {
                    // Fields a, b, c and d go to setPadding in its left, top, right, bottom order.
                    androidx.core.graphics.b_2 barInsets = insets.f(c1_2.l_2.c());
                    mainLayout.setPadding(barInsets.a, barInsets.b, barInsets.c, barInsets.d);
                    return c1_2.b;
                });
                b1_2.a(activity.getWindow(), activity.getWindow().getDecorView()).a(false);
            } catch (Exception e) {
                // On any failure the error is logged and the layout is left as it is, so the
                // activity still opens.
                ErrorLogger.log("Failed to apply insets", "EEA", e);
            }
        }
    }
}
