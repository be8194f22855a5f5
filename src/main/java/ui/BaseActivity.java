package ui;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's plain screens (settings, web pages, set-up, deep links...). The stray
 * BaseActivity imports of the tree (base., com.dalnolor.zentaza.ui., com.dalnolor.zentaza.common.)
 * all mean this class.
 */
public abstract class BaseActivity extends AppCompatActivity {
}
