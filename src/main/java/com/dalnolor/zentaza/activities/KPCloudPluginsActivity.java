/*
 * Acts as a trampoline into a separate remote-control plugin app. It starts that app's login
 * screen when the package is installed, or opens its store page when it is not. It then finishes
 * itself in either case. An intent with no data string gets only an error toast.
 */
package com.dalnolor.zentaza.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;

public class KPCloudPluginsActivity extends AppCompatActivity {

    /**
     * Any failure from the install check, the explicit launch or the store intent is swallowed.
     * The finally block still finishes this activity, so it never stays on screen after a launch
     * attempt.
     */
    private void launchPluginApp(String strPackage, String strClass) {
        try {
            if (Utility.isPackageInstalled(
                    strPackage, getApplicationContext())) {
                // This is an explicit MAIN/LAUNCHER intent built from the package and class names,
                // so only that exact activity is started.
                Intent appIntent =
                        new Intent(Intent.ACTION_MAIN, null);
                appIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                appIntent.setClassName(strPackage, strClass);
                startActivity(appIntent);

            } else {
                openStorePage(strPackage);
            }

        } catch (Exception exp) {
        } finally {
            finish();
        }
    }

    /**
     * This is called only from inside the try block of launchPluginApp. If no app can handle the
     * market URL, the exception is absorbed there.
     */
    protected void openStorePage(final String pkg) {
        Uri uri = Uri.parse(Utility.getMarketUrl(pkg, false));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent callingIntent = getIntent();

        // Only the presence of a data string matters here; its value is never read.
        if (callingIntent.getDataString() != null) {
            launchPluginApp("com.dalnolor.zentaza.remotecontrol", "com.dalnolor.zentaza.remotecontrol.LoginActivity");
        } else {
            Toast.makeText(getApplicationContext(),
                    R.string.error_app_launch, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
