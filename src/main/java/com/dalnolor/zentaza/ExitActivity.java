/*
 * An activity whose onCreate only calls the base class, with no layout or work of its own.
 */
package com.dalnolor.zentaza;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class ExitActivity extends AppCompatActivity {
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
