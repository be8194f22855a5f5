/*
 * Loads the launcher wallpaper through Glide at screen size and sets it as the activity window's
 * background. A Palette is then built from the bitmap on a background thread and passed to the
 * shared state holder as a LauncherTheme. The lifecycle hooks drive it: creation always loads,
 * while resume reloads only when the stored path differs from the one last loaded. Every request
 * falls back to a bundled drawable on error.
 */
package com.dalnolor.zentaza.activities.launcher;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.palette.graphics.Palette;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.wallpaper.KPWallpaperManager;

import bindings.WallpaperHost;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WallpaperComponent extends LauncherBaseUIComponent {

    LauncherActivity activity;
    /**
     * Path seen by the last loadWallpaper call; onResume compares against it to skip reloading an
     * unchanged wallpaper.
     */
    private String wallpaperPath = KPWallpaperManager.DEFAULT_WALLPAPER;

        public WallpaperComponent(WallpaperHost host,
                                         LauncherActivity launcher, LauncherStateHolder model) {
        super(host, model, launcher.getLifecycle());
        this.activity = launcher;
    }

    public WallpaperComponent(bindings.WebsiteHost host,
                              LauncherActivity launcher, LauncherStateHolder model) {
        super(host, model, launcher.getLifecycle());
        this.activity = launcher;
    }

    public WallpaperComponent(bindings.VideoHost host,
                              LauncherActivity launcher, LauncherStateHolder model) {
        super(host, model, launcher.getLifecycle());
        this.activity = launcher;
    }

    private imageloader.GlideRequest<Drawable> createWallpaperRequest() {
        String path = Utility.getWallpaperPath(this.appContext);

        if (path == null || path.equals("")) {
            return createDefaultRequest();
        }

        Uri uri = Uri.parse(path);
        if (uri == null || uri.getScheme() == null) {
            return createDefaultRequest();
        }

        switch (uri.getScheme()) {
            case "file":
                // Wallpaper bundled in the app's assets
                if (path.startsWith("file:///android_asset")) return loadUri(Uri.parse(path));
                // Local wallpaper file that still exists
                if (uri.getPath() != null && new File(uri.getPath()).exists())
                    return loadUri(Uri.parse(path));
                // Leaving the switch here sends a missing local file to the default request below.
                break;
            case "http":
            case "https":
            case "android.resource":
                return loadUri(Uri.parse(path));
            default:
                break;
        }
        return createDefaultRequest();
    }

    private imageloader.GlideRequest<Drawable> createDefaultRequest() {
            return loadUri(Uri.parse(KPWallpaperManager.DEFAULT_WALLPAPER));
    }

    /**
     * The cast holds because extractColorsAsync only submits BitmapDrawable instances; generate()
     * is synchronous, so it runs on the executor thread rather than the caller's.
     */
    private void applyPalette(Drawable drawable) {
        Palette palette = Palette.from(((BitmapDrawable)drawable).getBitmap()).generate();
        LauncherTheme colors = new LauncherTheme(palette);
        stateHolder.setPaletteColors(colors);
    }

    /**
     * The error drawable is what Glide hands to the target's onLoadFailed, so failures still yield
     * a usable background.
     */
    private imageloader.GlideRequest<Drawable> loadUri(Uri uri) {
        return imageloader.GlideApp.with(activity).load(uri).error(R.drawable.bg_fallback);
    }

    void loadWallpaper() {
        // Recorded before the request starts so a later onResume compares against the path
        // actually being loaded.
        wallpaperPath = Utility.getWallpaperPath(activity.getApplicationContext());
        DisplayMetrics displayMetrics = appContext.getResources().getDisplayMetrics();
        // The target is sized to the display's pixel width and height, so Glide decodes at screen
        // resolution rather than the image's full size.
        createWallpaperRequest()
                .listener(requestListener)
                .transition(new CrossFadeFactory())
                .into(new SimpleTarget<Drawable>(displayMetrics.widthPixels, displayMetrics.heightPixels) {

                    @Override
                    public void onResourceReady(
                            @NonNull Drawable resource,
                            @Nullable Transition<? super Drawable> transition) {
                        activity.getWindow().setBackgroundDrawable(resource);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        // Colors come from the fallback too, keeping the theme consistent with
                        // what is shown; a non-bitmap fallback skips extraction.
                        extractColorsAsync(errorDrawable);
                        activity.getWindow().setBackgroundDrawable(errorDrawable);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                        super.onLoadCleared(placeholder);
                        // Glide may reuse the bitmap after clearing, so the window must stop
                        // drawing it here.
                        activity.getWindow().setBackgroundDrawable(null);
                    }

                    @Override
                    public void onDestroy() {
                        super.onDestroy();
                        activity.getWindow().setBackgroundDrawable(null);
                    }
                });
    }

    private void extractColorsAsync(Drawable drawable) {
            if (drawable instanceof BitmapDrawable) {
                // A new single-thread executor per call; shutdown lets the one queued task finish
                // and then lets the thread exit.
                ExecutorService executorService = Executors.newSingleThreadExecutor();
                executorService.execute(() -> applyPalette(drawable));
                executorService.shutdown();
            }
    }

    private RequestListener<Drawable> requestListener = new RequestListener<Drawable>() {

        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            // Returning false lets Glide continue to the target's own callbacks.
            return false;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            // Colors for a successful load are extracted here, in the listener, instead of in the
            // target's onResourceReady.
            extractColorsAsync(resource);
            return false;
        }
    };

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate() {
        loadWallpaper();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        Utility.refreshWallpaper(this.activity);
        // A null path or a path changed since the last load triggers a reload; otherwise the
        // current background is kept.
        if(wallpaperPath == null || !wallpaperPath.equals(Utility.getWallpaperPath(this.activity))) {
            loadWallpaper();
        }
    }
}
