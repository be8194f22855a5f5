/*
 * Hosts the install dialog fragment and closes itself when a rating of 3 or 4 arrives through the
 * RateListener callback.
 */
package com.dalnolor.zentaza;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dalnolor.zentaza.view.InstallDialogFragment;
import com.dalnolor.zentaza.view.RateThumbsView;

public class RateKPActivity extends AppCompatActivity implements RateThumbsView.RateListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shown only on a fresh start; after re-creation the fragment manager restores the dialog,
        // so showing it again would add a second copy.
        if (savedInstanceState == null) {
            InstallDialogFragment dialog = InstallDialogFragment.newInstance(this);
            dialog.show(getSupportFragmentManager(), null);
        }
    }

    @Override
    public void onRated(RateThumbsView view, int rating) {
        // Any other rating leaves the activity open.
        if (rating == 3 || rating == 4) {
            finish();
        }
    }
}
