/*
 * Glide request options subclass, declared final, whose overrides call the RequestOptions method
 * of the same name and cast the result back to AppIconRequestOptions. Chained option calls
 * therefore keep this type. AppIconRequestManager.setRequestOptions relies on that: it converts
 * plain options by applying them onto a new instance of this class and then stores the result. The
 * casts hold only while the superclass returns this object or a copy with the same runtime class.
 */
package app.icons;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Request options whose chained calls return this type.
 */
public final class AppIconRequestOptions extends RequestOptions
        implements Cloneable {

    @Override
    public AppIconRequestOptions Q() {
        return (AppIconRequestOptions) super.Q();
    }

    @Override
    public AppIconRequestOptions R() {
        return (AppIconRequestOptions) super.R();
    }

    @Override
    public AppIconRequestOptions S() {
        return (AppIconRequestOptions) super.S();
    }

    @Override
    public AppIconRequestOptions T() {
        return (AppIconRequestOptions) super.T();
    }

    /**
     * Dimensions pass through unchanged; no range check is added here.
     */
    @Override
    public AppIconRequestOptions override(int overrideWidth, int overrideHeight) {
        return (AppIconRequestOptions) super.override(overrideWidth, overrideHeight);
    }

    @Override
    public AppIconRequestOptions Y(int priority) {
        return (AppIconRequestOptions) super.Y(priority);
    }

    @Override
    public AppIconRequestOptions priority(Priority priority) {
        return (AppIconRequestOptions) super.priority(priority);
    }

    /**
     * The type parameter ties the value to the option's declared type, so a mismatched pair does
     * not compile.
     */
    @Override
    public <Y> AppIconRequestOptions set(Option<Y> option, Y value) {
        return (AppIconRequestOptions) super.set(option, value);
    }

    @Override
    public AppIconRequestOptions signature(Key key) {
        return (AppIconRequestOptions) super.signature(key);
    }

    @Override
    public AppIconRequestOptions sizeMultiplier(float sizeMultiplier) {
        return (AppIconRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public AppIconRequestOptions g0(boolean skipMemoryCache) {
        return (AppIconRequestOptions) super.g0(skipMemoryCache);
    }

    @Override
    public AppIconRequestOptions h0(Transformation<Bitmap> transformation) {
        return (AppIconRequestOptions) super.h0(transformation);
    }

    @Override
    public AppIconRequestOptions n0(boolean isMemoryCacheable) {
        return (AppIconRequestOptions) super.n0(isMemoryCacheable);
    }

    /**
     * Copies the settings of the given options into this one. AppIconRequestManager uses it to
     * turn a plain RequestOptions into this subtype.
     */
    @Override
    public AppIconRequestOptions apply(BaseRequestOptions<?> o) {
        return (AppIconRequestOptions) super.apply(o);
    }

    @Override
    public AppIconRequestOptions c() {
        return (AppIconRequestOptions) super.c();
    }

    @Override
    public AppIconRequestOptions e() {
        return (AppIconRequestOptions) super.e();
    }

    /**
     * The cast relies on the copy keeping this runtime class, as Object.clone does.
     */
    @Override
    public AppIconRequestOptions clone() {
        return (AppIconRequestOptions) super.clone();
    }

    @Override
    public AppIconRequestOptions decode(Class<?> clazz) {
        return (AppIconRequestOptions) super.decode(clazz);
    }

    @Override
    public AppIconRequestOptions diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return (AppIconRequestOptions) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public AppIconRequestOptions downsample(DownsampleStrategy downsampleStrategy) {
        return (AppIconRequestOptions) super.downsample(downsampleStrategy);
    }

    @Override
    public AppIconRequestOptions l(int resourceId) {
        return (AppIconRequestOptions) super.l(resourceId);
    }

}
