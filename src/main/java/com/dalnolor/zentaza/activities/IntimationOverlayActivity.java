/*
 * Shows a modal message screen that slides its panel in and fills it from two string extras on the
 * launching intent. The title comes from "extra_title" and the description is rendered as HTML
 * from "extra_html_description". The Back key is swallowed, so the screen closes only through
 * okClicked.
 */
package com.dalnolor.zentaza.activities;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalnolor.zentaza.R;

public class IntimationOverlayActivity extends AppCompatActivity {

    /**
     * Left empty so Back cannot dismiss the message.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * The single View parameter matches the signature a layout onClick handler needs; the view
     * itself is ignored.
     */
    public void okClicked(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intimation_overlay);
        final View intimation_overlay = findViewById(R.id.intimation_overlay);
        Animation slideDownAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_down_in);
        intimation_overlay.startAnimation(slideDownAnimation);
        TextView title = (TextView) findViewById(R.id.intimation_overlay_txt_title);
        TextView description = (TextView) findViewById(R.id.intimation_overlay_txt_description);
        final String titleTxt = getIntent().getStringExtra("extra_title");
        // A missing title extra leaves whatever text the layout already sets.
        if (titleTxt != null) {
            title.setText(titleTxt);
        }
        final String descriptionTxt = getIntent().getStringExtra("extra_html_description");
        // A missing or empty description shows "." instead of an empty field.
        if (descriptionTxt != null && descriptionTxt.length() > 0) {
            description.setText(Html.fromHtml(descriptionTxt));
        } else {
            description.setText(".");
        }
    }
}
