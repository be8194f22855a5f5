package com.dalnolor.zentaza;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The home screen that LockManager switches on while the home button is locked (LockScreenHandler's
 * target): a press of home opens LaunchActivity in auto-start mode, which shows the kids' home.
 */
public class LockActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        Intent i = new Intent(getApplicationContext(), LaunchActivity.class);
        Bundle extras = new Bundle();
        extras.putString("mode", "LAUNCH_AUTO_START");
        i.putExtras(extras);
        startActivity(i);
        finish();
    }
}
