/*
 * An empty activity that adds nothing to AppCompatActivity.
 */
package com.dalnolor.zentaza.activities;

import androidx.appcompat.app.AppCompatActivity;

public class OnboardingActivity extends AppCompatActivity {
}
