/*
 * Glide factory that builds the KidsApplication-to-Drawable loader. Each call to build returns a
 * new AppIconModelLoaderFactory carrying the stored context and ignores multiFactory. teardown has
 * nothing to release.
 */
package app.icons;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.dalnolor.zentaza.model.KidsApplication;

public class AppIconLoaderFactory implements ModelLoaderFactory<KidsApplication, Drawable> {

    Context context;

    public AppIconLoaderFactory(Context context){
        this.context = context;
    }

    @Override
    public ModelLoader<KidsApplication, Drawable> build(MultiModelLoaderFactory multiFactory) {
        return new AppIconModelLoaderFactory(context);
    }

    @Override
    public void teardown() {
    }

}
