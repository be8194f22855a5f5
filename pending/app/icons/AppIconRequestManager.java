/*
 * Glide request manager that hands out AppIconRequestBuilder instances and stores its default
 * options as AppIconRequestOptions. The builder-returning methods narrow the superclass result
 * with a cast, and those casts depend on the superclass creating each builder through the
 * overridden as method.
 */
package app.icons;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * Request manager that hands out {@link AppIconRequestBuilder} instances and keeps its
 * default options as {@link AppIconRequestOptions}.
 */
public class AppIconRequestManager extends RequestManager {
    public AppIconRequestManager(
            Glide glide, Lifecycle lifecycle,
            RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    protected void setRequestOptions(RequestOptions toSet) {
        // Options that are already AppIconRequestOptions are stored as they are. Any other
        // RequestOptions is applied onto a fresh AppIconRequestOptions, so options set this way
        // always arrive as the subtype.
        if (toSet instanceof AppIconRequestOptions) {
            super.setRequestOptions(toSet);
        } else {
            super.setRequestOptions(new AppIconRequestOptions().apply(toSet));
        }
    }

    @Override
    public <ResourceType> AppIconRequestBuilder<ResourceType> as(
            Class<ResourceType> resourceClass) {
        // Builds the subtype directly, sharing this manager's glide and context. The asBitmap,
        // asDrawable and p casts below hold only if the superclass routes through this method.
        return new AppIconRequestBuilder<>(glide, this, resourceClass, context);
    }

    @Override
    public AppIconRequestBuilder<Bitmap> asBitmap() {
        return (AppIconRequestBuilder<Bitmap>) super.asBitmap();
    }

    @Override
    public AppIconRequestBuilder<Drawable> asDrawable() {
        return (AppIconRequestBuilder<Drawable>) super.asDrawable();
    }

    @Override
    public AppIconRequestBuilder<File> p() {
        return (AppIconRequestBuilder<File>) super.p();
    }

    /**
     * A separate name, not an override of load(Uri); the Drawable builder from the superclass is
     * narrowed by a cast.
     */
    public AppIconRequestBuilder<Drawable> loadUri(Uri uri) {
        return (AppIconRequestBuilder<Drawable>) super.load(uri);
    }

    @Override
    public AppIconRequestBuilder<Drawable> load(Integer resourceId) {
        return (AppIconRequestBuilder<Drawable>) super.load(resourceId);
    }

    @Override
    public AppIconRequestBuilder<Drawable> load(Object model) {
        return (AppIconRequestBuilder<Drawable>) super.load(model);
    }

    @Override
    public AppIconRequestBuilder<Drawable> load(String string) {
        return (AppIconRequestBuilder<Drawable>) super.load(string);
    }
}
