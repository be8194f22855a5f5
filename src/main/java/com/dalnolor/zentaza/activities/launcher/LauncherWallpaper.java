/*
 * Loads the wallpaper URI stored in settings through Glide into the activity's window background
 * and derives the launcher colours from it. Each bitmap that Glide delivers, including the
 * placeholder, is sent to a single-thread executor. There a Palette is generated and an
 * AppColorScheme is posted to the view model on the UI thread. The background loads on ON_CREATE
 * and reloads on ON_RESUME only when the stored URI has changed; ON_DESTROY shuts the executor
 * down.
 */
package com.dalnolor.zentaza.activities.launcher;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.DisplayMetrics;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.palette.graphics.Palette;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;

import databinding.LauncherAppsBinding;
import databinding.LauncherVideoBinding;
import databinding.LauncherVideoLayout;

import app.concurrent.WallpaperManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;


public class LauncherWallpaper extends BaseLauncherPresenter {
    LauncherActivity activity;
    /**
     * The URI of the most recent load; onResume compares the stored setting with it to decide
     * whether to reload.
     */
    private String lastBackgroundUri = WallpaperManager.DEFAULT_WALLPAPER_URI;

    /**
     * One thread, so palette extractions run one at a time in the order they were submitted.
     */
    private final ExecutorService paletteExecutor = Executors.newSingleThreadExecutor();

    public LauncherWallpaper(LauncherAppsBinding bindingHost, LauncherActivity activity, LauncherViewModel viewModel) {
        super(bindingHost, viewModel, activity.getLifecycle());
        this.activity = activity;
    }

    public LauncherWallpaper(LauncherVideoLayout viewHost, LauncherActivity activity, LauncherViewModel viewModel) {
        super(viewHost, viewModel, activity.getLifecycle());
        this.activity = activity;
    }

    public LauncherWallpaper(LauncherVideoBinding dataHost, LauncherActivity activity, LauncherViewModel viewModel) {
        super(dataHost, viewModel, activity.getLifecycle());
        this.activity = activity;
    }


    /**
     * Returning false in both callbacks lets Glide still pass the result to the target. A ready
     * resource also starts a palette extraction, while a failure adds nothing here.
     */
    private RequestListener<Drawable> backgroundListener =
        new RequestListener<Drawable>() {

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            applyBackground(LauncherWallpaper.this, resource);
            return false;
        }

        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            return false;
        }
    };

    static void applyBackground(LauncherWallpaper launcherWallpaper, Drawable resource) {
        launcherWallpaper.extractPaletteInBackground(resource);
    }

    private RequestBuilder<Drawable> loadBackground() {
        String wallpaperPath = Utility.getWallpaperUri(context);
        if (wallpaperPath == null || wallpaperPath.equals("")) {
            return loadDefaultBackground();
        }
        final Uri wallpaperUri = Uri.parse(wallpaperPath);
        if (wallpaperUri != null && wallpaperUri.getScheme() != null) {
            switch (wallpaperUri.getScheme()) {
                case "android.resource":
                case "http":
                case "https":
                    return loadUri(Uri.parse(wallpaperPath));
                case "file":
                    if (wallpaperPath.startsWith("file:///android_asset")) {
                        return loadUri(Uri.parse(wallpaperPath));
                    }
                    if (wallpaperUri.getPath() == null || (!new File(wallpaperUri.getPath()).exists())) {
                        break;
                    }
                    return loadUri(Uri.parse(wallpaperPath));
            }
            return loadDefaultBackground();
        }
        return loadDefaultBackground();
    }

    private RequestBuilder<Drawable> loadDefaultBackground() {
       return loadUri(Uri.parse(WallpaperManager.DEFAULT_WALLPAPER_URI));
    }

    private void extractPalette(Drawable resource) {
        // Palette generation is synchronous, which is why it runs on the executor. The cast relies
        // on the instanceof check in extractPaletteInBackground.
        Palette madeWith = Palette.from(((BitmapDrawable) resource).getBitmap()).generate();
        AppColorScheme palette = new AppColorScheme(madeWith);
        activity.runOnUiThread(() -> viewModel.setColorScheme(palette));
    }
    private RequestBuilder<Drawable> loadUri(Uri wallpaperUri) {
        // bg_fallback is the error drawable that the target's onLoadFailed puts on the window.
        return Glide.with(this.activity).load(wallpaperUri).error(R.drawable.bg_fallback);

    }

    private void extractPaletteInBackground(Drawable resource) {
        // Drawables that are not bitmaps are skipped. Once the executor is shut down, nothing more
        // is submitted, because execute would throw RejectedExecutionException.
        if (resource instanceof BitmapDrawable && !paletteExecutor.isShutdown()) {
            paletteExecutor.execute(() -> extractPalette(resource));
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate(){
        refreshBackground();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void shutdownPaletteExecutor(){
        paletteExecutor.shutdown();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume(){
        // Rotation runs first so that the comparison below sees whatever URI it leaves stored.
        Utility.rotateWallpaper(activity);
        if(this.lastBackgroundUri == null || !this.lastBackgroundUri.equals(Utility.getWallpaperUri(this.activity))){
            refreshBackground();
        }
    }
    void refreshBackground() {
        // Recorded before loading so that a later onResume compares against this load.
        lastBackgroundUri = Utility.getWallpaperUri(activity.getApplicationContext());
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The target is sized to the screen in pixels and cross-fades each new drawable into the
        // window background.
        loadBackground().listener(backgroundListener).transition(DrawableTransitionOptions.withCrossFade()).into(
                new SimpleTarget<Drawable>(metrics.widthPixels, metrics.heightPixels) {

                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        activity.getWindow()
                                .setBackgroundDrawable(resource);

                    }

                    @Override
                    public void onDestroy() {
                        super.onDestroy();
                        activity.getWindow().setBackgroundDrawable(null);
                    }

                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        super.onLoadStarted(placeholder);
                        applyBackground(LauncherWallpaper.this, placeholder);
                        activity.getWindow()
                                .setBackgroundDrawable(placeholder);

                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        activity.getWindow().setBackgroundDrawable(errorDrawable);
                    }
                });

    }
}
