/*
 * Extends Glide's RequestBuilder so that every chained call on a builder for app icons keeps
 * returning AppIconRequestBuilder, and callers can keep chaining without casting. Each override
 * calls the superclass method and casts the result to this subtype. Most overrides delegate to the
 * superclass method of the same name. applyTransformations is the exception: it forwards to m0.
 * The casts hold only while the superclass returns this builder, or a copy with the same runtime
 * class. Instances come from AppIconRequestManager.as, because the constructor is package-private.
 */
package app.icons;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

/**
 * Request builder whose chained calls return this type.
 */
public class AppIconRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    /**
     * Package-private, so code outside this package obtains builders through AppIconRequestManager
     * rather than constructing them; all four arguments go unchanged to RequestBuilder.
     */
    AppIconRequestBuilder(Glide glide,
                          RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public AppIconRequestBuilder<TranscodeType> o0(
            RequestListener<TranscodeType> listener) {
        return (AppIconRequestBuilder<TranscodeType>) super.o0(listener);
    }

    /**
     * Accepts any BaseRequestOptions subtype, not only AppIconRequestOptions; the merged builder
     * is returned as this subtype.
     */
    @Override
    public AppIconRequestBuilder<TranscodeType> apply(BaseRequestOptions<?> requestOptions) {
        return (AppIconRequestBuilder<TranscodeType>)
                super.apply(requestOptions);
    }

    @Override
    public AppIconRequestBuilder<TranscodeType> d() {
        return (AppIconRequestBuilder<TranscodeType>)
                super.d();
    }

    /**
     * The cast relies on the superclass copy keeping this runtime class, as Object.clone does, so
     * a cloned builder still chains as AppIconRequestBuilder.
     */
    @Override
    public AppIconRequestBuilder<TranscodeType> clone() {
        return (AppIconRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    public AppIconRequestBuilder<TranscodeType> decode(Class<?> transcodeClass) {
        return (AppIconRequestBuilder<TranscodeType>) super.decode(transcodeClass);
    }

    @Override
    public AppIconRequestBuilder<TranscodeType> diskCacheStrategy(
            DiskCacheStrategy stategy) {
        return (AppIconRequestBuilder<TranscodeType>)
                super.diskCacheStrategy(stategy);
    }

    @Override
    public AppIconRequestBuilder<TranscodeType> downsample(
            DownsampleStrategy strategy) {
        return (AppIconRequestBuilder<TranscodeType>)
                super.downsample(strategy);
    }

    @Override
    public AppIconRequestBuilder<TranscodeType> l(int resourceId) {
        return (AppIconRequestBuilder<TranscodeType>)
                super.l(resourceId);
    }

    @Override
    public AppIconRequestBuilder<TranscodeType> format(DecodeFormat format) {
        return (AppIconRequestBuilder<TranscodeType>) super.format(format);
    }

    @Override
    public AppIconRequestBuilder<TranscodeType> B0(RequestListener<TranscodeType> requestListener) {
        return (AppIconRequestBuilder<TranscodeType>) super.B0(requestListener);
    }

    @Override
    public AppIconRequestBuilder<TranscodeType> load(Uri imageUri) {
        return (AppIconRequestBuilder<TranscodeType>) super.load(imageUri);
    }

    @Override
    public AppIconRequestBuilder<TranscodeType> load(Integer resourceId) {
        return (AppIconRequestBuilder<TranscodeType>) super.load(resourceId);
    }

    /**
     * Java picks the overload at compile time from the argument's static type, so a model with no
     * narrower overload, such as a KidsApplication, binds here.
     */
    @Override
    public AppIconRequestBuilder<TranscodeType> load(Object model) {
        return (AppIconRequestBuilder<TranscodeType>) super.load(model);
    }

    @Override
    public AppIconRequestBuilder<TranscodeType> load(String string) {
        return (AppIconRequestBuilder<TranscodeType>) super.load(string);
    }

    @Override
    public AppIconRequestBuilder<TranscodeType> R() {
        return (AppIconRequestBuilder<TranscodeType>) super.R();
    }

    @Override
    public AppIconRequestBuilder<TranscodeType> S() {
        return (AppIconRequestBuilder<TranscodeType>) super.S();
    }

    @Override
    public AppIconRequestBuilder<TranscodeType> T() {
        return (AppIconRequestBuilder<TranscodeType>) super.T();
    }

    /**
     * Width and height pass to the superclass unchanged; this class adds no range check of its
     * own.
     */
    @Override
    public AppIconRequestBuilder<TranscodeType> override(int width, int height) {
        return (AppIconRequestBuilder<TranscodeType>) super.override(width, height);
    }

    @Override
    public AppIconRequestBuilder<TranscodeType> Y(int priority) {
        return (AppIconRequestBuilder<TranscodeType>) super.Y(priority);
    }

    @Override
    public AppIconRequestBuilder<TranscodeType> priority(Priority priority) {
        return (AppIconRequestBuilder<TranscodeType>) super.priority(priority);
    }

    /**
     * The type parameter ties the value to the option's declared type, so a mismatched value is
     * rejected at compile time rather than at load time.
     */
    @Override
    public <Y> AppIconRequestBuilder<TranscodeType> set(Option<Y> option,
                                                        Y y) {
        return (AppIconRequestBuilder<TranscodeType>) super.set(option, y);
    }

    @Override
    public AppIconRequestBuilder<TranscodeType> signature(Key key) {
        return (AppIconRequestBuilder<TranscodeType>) super.signature(key);
    }

    @Override
    public AppIconRequestBuilder<TranscodeType> sizeMultiplier(float sizeMultiplier) {
        return (AppIconRequestBuilder<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public AppIconRequestBuilder<TranscodeType> g0(boolean skipMemoryCache) {
        return (AppIconRequestBuilder<TranscodeType>) super.g0(skipMemoryCache);
    }

    @Override
    public AppIconRequestBuilder<TranscodeType> h0(Transformation<Bitmap> transformation) {
        return (AppIconRequestBuilder<TranscodeType>) super.h0(transformation);
    }

    /**
     * Not an override: it forwards the varargs array to m0 under a different name and carries the
     * deprecation marker, so callers are warned while the narrowed return type still lets a chain
     * continue.
     */
    @Deprecated
    public AppIconRequestBuilder<TranscodeType> applyTransformations(Transformation<Bitmap>... transformations) {
        return (AppIconRequestBuilder<TranscodeType>) super.m0(transformations);
    }

    @Override
    public AppIconRequestBuilder<TranscodeType> n0(
            boolean isMemoryCacheable) {
        return (AppIconRequestBuilder<TranscodeType>)
                super.n0(isMemoryCacheable);
    }
}
