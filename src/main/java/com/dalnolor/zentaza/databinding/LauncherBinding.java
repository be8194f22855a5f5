/*
 * Data-binding base class for the launcher screen that exposes its views as public final fields.
 * Sixteen views arrive through the constructor in the order LauncherBindingImpl passes them. Eight
 * more are found by id on the root afterwards.
 */
package com.dalnolor.zentaza.databinding;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.view.CircularBackImageView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public abstract class LauncherBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout bottomLayout;

  @NonNull
  public final CircularBackImageView mainImgAvatar;

  @NonNull
  public final TextView mainTxtTimer;

  @NonNull
  public final RadioButton radioApps;

  @NonNull
  public final RadioGroup radioGroupBottom;

  @NonNull
  public final RadioButton radioWebsites;

  /**
   * Despite its name, this is not the layout root; LauncherBindingImpl fills it from the view with
   * id linearBottomLayout.
   */
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final ImageButton settingsButton;

  @NonNull
  public final TextView toolbartitle;

  /**
   * A TextView, filled from the view with id btnUpgrade.
   */
  @NonNull
  public final TextView upgradeButton;

  @NonNull
  public final FrameLayout launcherContainer;

  /**
   * Filled from launcher_timer; toolbar comes from launcher_toolbar and settingsButton from
   * btn_settings.
   */
  @NonNull
  public final FrameLayout timerFrame;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ImageView upgradeIv;

  @NonNull
  public final RelativeLayout upgradeOption;

  @NonNull
  public final TextView upgradeTv;

  // The tab bar, banners and header of the launcher with tabs; looked up by id.
  public final BottomNavigationView navigation;
  public final View upgradeBanner;
  public final View tasksBanner;
  public final TextView tasksStreakText;
  public final TextView tasksDaysText;
  public final ViewGroup contentContainer;
  public final ImageView headerImage;
  public final TextView appTitle;

  /**
   * The parameter order differs from the field order and must match the casts in
   * LauncherBindingImpl, which maps each binding slot to one position. Swapping two parameters of
   * the same type would wire the wrong views without any error.
   */
  protected LauncherBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout bottomLayout, ImageButton settingsButton, TextView upgradeButton,
      FrameLayout launcherContainer, FrameLayout timerFrame, Toolbar toolbar,
      LinearLayout root, CircularBackImageView mainImgAvatar, TextView mainTxtTimer,
      RadioButton radioApps, RadioGroup radioGroupBottom, RadioButton radioWebsites,
      TextView toolbartitle, ImageView upgradeIv, RelativeLayout upgradeOption, TextView upgradeTv) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomLayout = bottomLayout;
    this.mainImgAvatar = mainImgAvatar;
    this.mainTxtTimer = mainTxtTimer;
    this.radioApps = radioApps;
    this.radioGroupBottom = radioGroupBottom;
    this.radioWebsites = radioWebsites;
    this.root = root;
    this.settingsButton = settingsButton;
    this.toolbartitle = toolbartitle;
    this.upgradeButton = upgradeButton;
    this.launcherContainer = launcherContainer;
    this.timerFrame = timerFrame;
    this.toolbar = toolbar;
    this.upgradeIv = upgradeIv;
    this.upgradeOption = upgradeOption;
    this.upgradeTv = upgradeTv;
    // findViewById searches the whole tree under _root and returns null for ids the inflated
    // layout lacks. That is why these eight fields carry no @NonNull and need null checks.
    this.navigation = _root.findViewById(R.id.navigation);
    this.upgradeBanner = _root.findViewById(R.id.upgrade_banner);
    this.tasksBanner = _root.findViewById(R.id.tasks_banner);
    this.tasksStreakText = _root.findViewById(R.id.tasks_streak_text);
    this.tasksDaysText = _root.findViewById(R.id.tasks_days_text);
    this.contentContainer = _root.findViewById(R.id.content_container);
    this.headerImage = _root.findViewById(R.id.header_image);
    this.appTitle = _root.findViewById(R.id.app_title);
  }
}
