/*
 * Offers one of two installs, chosen by isKpsb, which sets the title, description, button text and
 * picture. Pressing install asks the controller's components to show a PIN prompt with action 102
 * or 103 and closes the dialog; cancel only closes it. After any click, a LauncherActivity host
 * has its bottom navigation set back to the page index held in GlobalDataHolder. The Activity
 * supplies resources and that navigation reset, while the separate LauncherActivity2 controller
 * handles the install.
 */
package com.dalnolor.zentaza.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnolor.zentaza.GlobalDataHolder;
import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.activities.launcher.LauncherActivity;
import com.dalnolor.zentaza.activities.launcher.LauncherActivity2;

public class PluginInstallDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = "h";
    private boolean isKpsb;
    private Activity activity;
    private LauncherActivity2 controller;

    /**
     * a must be non-null when the dialog is created because its resources provide every text;
     * controller is only used when install is pressed.
     */
    public PluginInstallDialog(Activity a, boolean isKpsb, LauncherActivity2 controller) {
        super(a);
        this.isKpsb = isKpsb;
        this.activity = a;
        this.controller = controller;
    }

    @Override
    public void onClick(View view) {
        // A click on any view other than these two matches neither branch but still reaches the
        // navigation reset below.
        int id = view.getId();
        if (id == R.id.btnInstall) {
            if (isKpsb) {
                // The install itself is delegated to the controller's menu component, which asks
                // for the PIN first; the action id is chosen by isKpsb.
                controller.components.showPinPrompt(102);
            } else {
                controller.components.showPinPrompt(103);
            }
            dismiss();
        } else if (id == R.id.tvCancel) {
            dismiss();
        }
        // The reset runs for install and cancel alike, after dismiss(); a failure there is logged
        // and does not reach the caller.
        try {
            if (activity != null && activity instanceof LauncherActivity) {
                ((LauncherActivity) activity).selectNavigationItem(GlobalDataHolder.getPageIndex());
            }
        } catch (Exception e) {
            Utility.logError("Error reseting bottom navigation", TAG, e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plugin_install_dialog);
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        TextView tvSubtitle = (TextView) findViewById(R.id.tvSubtitle);
        TextView tvCancelView = (TextView) findViewById(R.id.tvCancel);
        Button btnInstall = (Button) findViewById(R.id.btnInstall);
        ImageView imageView = (ImageView) findViewById(R.id.image);

        // Install and cancel share this listener, and onClick tells them apart by view id.
        btnInstall.setOnClickListener(this);
        tvCancelView.setOnClickListener(this);
        // Full screen width, with height wrapping the content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        if (isKpsb) {
            tvTitle.setText(activity.getResources().getString(R.string.install_kpsb_title));
            tvSubtitle.setText(activity.getResources().getString(R.string.kpsbDesc));
            btnInstall.setText(activity.getResources().getString(R.string.install_kpsb_btn_text));
            imageView.setImageResource(R.drawable.ic_install_kpsb);
        } else {
            tvTitle.setText(activity.getResources().getString(R.string.install_kvp_title));
            tvSubtitle.setText(activity.getResources().getString(R.string.kidsVideoPlayerDesc));
            btnInstall.setText(activity.getResources().getString(R.string.install_kvp_btn_text));
            imageView.setImageResource(R.drawable.ic_install_kvp);
        }
    }
}
