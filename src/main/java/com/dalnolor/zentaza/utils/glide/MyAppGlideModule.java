/*
 * Registers with Glide a loader factory that turns a KidsApplication model into a Drawable, so
 * image requests can take such models directly.
 */
package com.dalnolor.zentaza.utils.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;
import com.dalnolor.zentaza.model.KidsApplication;

import app.icons.AppIconLoaderFactory;

@GlideModule
public class MyAppGlideModule extends AppGlideModule {
    /**
     * prepend places this factory ahead of any loader already registered for the same model and
     * resource types.
     */
    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // Loads app icons as drawables for KidsApplication models
        registry.prepend(KidsApplication.class, Drawable.class, new AppIconLoaderFactory(context));
    }
}
