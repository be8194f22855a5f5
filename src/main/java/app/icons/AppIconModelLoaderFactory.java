/*
 * ModelLoader that turns any KidsApplication into an AppIconFetcher. It accepts every model and
 * ignores the requested size and options. It uses ObjectKey(model) as the cache key, so cache hits
 * depend on KidsApplication's equals and hashCode.
 */
package app.icons;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.signature.ObjectKey;
import com.dalnolor.zentaza.model.KidsApplication;

public final class AppIconModelLoaderFactory implements
        ModelLoader<KidsApplication, Drawable> {

    Context context;

    public AppIconModelLoaderFactory(Context context){
        this.context = context;
    }

    @Override
    public boolean handles(KidsApplication model) {
        return true;
    }

    @Override
    public ModelLoader.LoadData<Drawable> buildLoadData(KidsApplication model, int width, int height, Options options) {


        return new ModelLoader.LoadData<Drawable>(
                new ObjectKey(model),
                new AppIconFetcher(context,model));
    }



}
