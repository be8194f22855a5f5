/*
 * Shows a list of help entries that cannot be clicked, each pairing an image with a text string,
 * both passed in as resource-id arrays through the launching intent. onCreate reads the two
 * arrays, and if either is absent it logs and finishes; otherwise it attaches an adapter that
 * reads both arrays by row position. A user-guide dialog can be opened from a view click, and
 * onPause dismisses and drops it; okClicked closes the screen.
 */
package com.dalnolor.zentaza.scheduler.usage_details;

import android.app.Dialog;
import android.app.ListActivity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnolor.zentaza.R;

import app.util2.AppUtils;

public class HelpDialogActivity extends ListActivity {

    /**
     * Drawable resource ids, indexed by the same position as descriptions; the row count comes
     * from descriptions, so this array must be at least as long.
     */
    private int[] imageResources;
    /**
     * String resource ids, resolved with getString per row; their length sets the number of list
     * rows.
     */
    private int[] descriptions;

    /**
     * Held only so onPause can dismiss it; null when no guide has been opened since the last
     * pause.
     */
    private Dialog userGuideDialog;

    public void okClicked(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.help_dialog);
            imageResources = getIntent().getIntArrayExtra(
                    "EXTRA_IMAGE_RESOURCES");
            descriptions = getIntent().getIntArrayExtra(
                    "EXTRA_DESCRIPTIONS");
            if (imageResources == null || descriptions == null) {
                Log.e("HelpDialogActivity", "EXTRA_IMAGE_RESOURCES & EXTRA_DESCRIPTIONS should not be null");
                // Returning before the adapter is set matters because HelpItemAdapter reads both
                // arrays without null checks.
                finish();
                return;
            }
            getListView().setAdapter(new HelpItemAdapter());
        } catch (Exception ex) {
            AppUtils.logException("onCreate", "HelpDialogActivity", ex);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // The field is cleared after dismissing, so later pauses do nothing until the guide is
            // opened again.
            if (userGuideDialog != null) {
                if (userGuideDialog.isShowing()) {
                    userGuideDialog.dismiss();
                }
                userGuideDialog = null;
            }
        } catch (Exception e) {
        }
    }

    public void onUserGuideClicked(View view) {
        // Each click builds a new dialog and overwrites the field, so onPause reaches only the
        // most recent one.
        userGuideDialog = AppUtils.createHelpDialog(HelpDialogActivity.this).create();
        userGuideDialog.show();
    }

    private class HelpItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return descriptions.length;
        }

        @Override
        public Object getItem(int position) {
            return descriptions[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call; convertView is not reused.
            View view = getLayoutInflater().inflate(R.layout.help_list_item, null);
            ImageView image = (ImageView) view.findViewById(R.id.image);
            TextView description = (TextView) view.findViewById(R.id.description);
            image.setImageResource(imageResources[position]);
            description.setText(getString(descriptions[position]));
            return view;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Together with isEnabled returning false, this makes every row unselectable, so the
            // list is static content.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }
    }
}
