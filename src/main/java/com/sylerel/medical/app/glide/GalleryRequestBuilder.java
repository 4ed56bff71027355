/*
 * Request builder subtype returned for loads started through GalleryRequestManager; its overrides
 * narrow each fluent method's return to GalleryRequestBuilder so chains keep this type. Each
 * override calls the parent and casts the result, relying on the parent returning this builder or
 * a clone of it. Several methods come in pairs: the public override forwards to a differently
 * named typed method that does the cast.
 */
package com.sylerel.medical.app.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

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

public final class GalleryRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * Package-private, so builders come from this package, such as GalleryRequestManager.as;
     * transcodeClass is the result type, for example Drawable or Bitmap.
     */
    GalleryRequestBuilder(@NonNull Glide glide, @NonNull RequestManager requestManager,
                          @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @CheckResult
    @NonNull
    private GalleryRequestBuilder<TranscodeType> applyRequestOptions(@NonNull BaseRequestOptions<?> options) {
        // Single funnel for option merging; apply() ends up here.
        return (GalleryRequestBuilder<TranscodeType>) super.apply(options);
    }

    /**
     * Raw parameter matches the parent signature; values set in options replace this builder's
     * earlier ones.
     */
    @Override
    @CheckResult
    @NonNull
    public final GalleryRequestBuilder<TranscodeType> apply(@NonNull BaseRequestOptions options) {
        return applyRequestOptions(options);
    }

    @CheckResult
    @NonNull
    public final GalleryRequestBuilder<TranscodeType> addListener(@Nullable RequestListener<TranscodeType> listener) {
        // Typed listener variant, so chaining keeps the generic type.
        return (GalleryRequestBuilder<TranscodeType>) super.addListener(listener);
    }

    /**
     * A data-URI string passed here is later claimed by DataUriModelLoader through the loader
     * GalleryGlide prepends.
     */
    @CheckResult
    @NonNull
    public final GalleryRequestBuilder<TranscodeType> loadStringTyped(@Nullable String string) {
        return (GalleryRequestBuilder<TranscodeType>) super.load(string);
    }

    /**
     * Declared return is raw RequestBuilder, but the object returned is this builder type, so
     * callers may cast it back.
     */
    @Override
    @CheckResult
    @NonNull
    public final RequestBuilder load(@Nullable String string) {
        return loadStringTyped(string);
    }

    @CheckResult
    @NonNull
    public final GalleryRequestBuilder<TranscodeType> errorDrawableTyped(@Nullable Drawable drawable) {
        return (GalleryRequestBuilder<TranscodeType>) super.error(drawable);
    }

    @Override
    @CheckResult
    @NonNull
    public final GalleryRequestBuilder<TranscodeType> error(@Nullable Drawable drawable) {
        // The runtime object is still this builder.
        return errorDrawableTyped(drawable);
    }

    @CheckResult
    @NonNull
    public final GalleryRequestBuilder<TranscodeType> errorResourceTyped(@DrawableRes int index) {
        return (GalleryRequestBuilder<TranscodeType>) super.error(index);
    }

    @Override
    @CheckResult
    @NonNull
    public final GalleryRequestBuilder<TranscodeType> error(@DrawableRes int resourceId) {
        return errorResourceTyped(resourceId);
    }

    /**
     * Alias of dontTransform; both drop transformations set earlier on this builder, such as
     * circleCrop.
     */
    @CheckResult
    @NonNull
    public final GalleryRequestBuilder<TranscodeType> noTransformation() {
        return (GalleryRequestBuilder<TranscodeType>) super.dontTransform();
    }

    @CheckResult
    @NonNull
    public final GalleryRequestBuilder<TranscodeType> noAnimation() {
        return (GalleryRequestBuilder<TranscodeType>) super.dontAnimate();
    }

    /**
     * Object cloning keeps the runtime class, so the copy is also a GalleryRequestBuilder and can
     * be changed to build a variant request.
     */
    @Override
    @CheckResult
    public final GalleryRequestBuilder<TranscodeType> clone() {
        return (GalleryRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    @CheckResult
    @NonNull
    public final RequestBuilder load(@DrawableRes @Nullable @RawRes Integer resourceId) {
        return (GalleryRequestBuilder<TranscodeType>) super.load(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public final RequestBuilder load(@Nullable Uri uri) {
        return (GalleryRequestBuilder<TranscodeType>) super.load(uri);
    }

    /**
     * A String passed as Object still reaches the String loaders, including the data-URI one.
     */
    @Override
    @CheckResult
    @NonNull
    public final RequestBuilder load(@Nullable Object model) {
        return (GalleryRequestBuilder<TranscodeType>) super.load(model);
    }

    /**
     * Replaces all listeners added so far, unlike addListener, which appends; null clears them.
     */
    @Override
    @CheckResult
    @NonNull
    public final GalleryRequestBuilder<TranscodeType> listener(@Nullable RequestListener listener) {
        return (GalleryRequestBuilder<TranscodeType>) super.listener(listener);
    }

    /**
     * Replaces rather than stacks on transformations set by earlier calls.
     */
    @Override
    @CheckResult
    @NonNull
    public final GalleryRequestBuilder<TranscodeType> transform(@NonNull Transformation transformation) {
        return (GalleryRequestBuilder<TranscodeType>) super.transform(transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public final GalleryRequestBuilder<TranscodeType> dontAnimate() {
        return (GalleryRequestBuilder<TranscodeType>) super.dontAnimate();
    }

    /**
     * circleCrop, centerInside and fitCenter each set a downsample strategy and a transformation,
     * so a later one replaces an earlier one's transformation.
     */
    @Override
    @CheckResult
    @NonNull
    public final GalleryRequestBuilder<TranscodeType> circleCrop() {
        return (GalleryRequestBuilder<TranscodeType>) super.circleCrop();
    }

    @Override
    @CheckResult
    @NonNull
    public final GalleryRequestBuilder<TranscodeType> dontTransform() {
        return (GalleryRequestBuilder<TranscodeType>) super.dontTransform();
    }

    @Override
    @CheckResult
    @NonNull
    public final GalleryRequestBuilder<TranscodeType> centerInside() {
        return (GalleryRequestBuilder<TranscodeType>) super.centerInside();
    }

    @Override
    @CheckResult
    @NonNull
    public final GalleryRequestBuilder<TranscodeType> fitCenter() {
        return (GalleryRequestBuilder<TranscodeType>) super.fitCenter();
    }

    @Override
    @CheckResult
    @NonNull
    public final GalleryRequestBuilder<TranscodeType> downsample(@NonNull DownsampleStrategy strategy) {
        return (GalleryRequestBuilder<TranscodeType>) super.downsample(strategy);
    }

    /**
     * Overrides, for this request only, the PREFER_RGB_565 default GalleryGlide installs.
     */
    @Override
    @CheckResult
    @NonNull
    public final GalleryRequestBuilder<TranscodeType> format(@NonNull DecodeFormat format) {
        return (GalleryRequestBuilder<TranscodeType>) super.format(format);
    }

    @Override
    @CheckResult
    @NonNull
    public final GalleryRequestBuilder<TranscodeType> decode(@NonNull Class resourceClass) {
        return (GalleryRequestBuilder<TranscodeType>) super.decode(resourceClass);
    }

    /**
     * The raw Option type means the compiler does not check that value matches the option's type.
     */
    @Override
    @CheckResult
    @NonNull
    public final GalleryRequestBuilder<TranscodeType> set(@NonNull Option option, @NonNull Object value) {
        return (GalleryRequestBuilder<TranscodeType>) super.set(option, value);
    }

    /**
     * The key joins the model in the cache key, so changing it makes earlier cache entries for the
     * same model miss.
     */
    @Override
    @CheckResult
    @NonNull
    public final GalleryRequestBuilder<TranscodeType> signature(@NonNull Key key) {
        return (GalleryRequestBuilder<TranscodeType>) super.signature(key);
    }

    /**
     * Loads for a fixed width and height in pixels instead of the size the target reports.
     */
    @Override
    @CheckResult
    @NonNull
    public final GalleryRequestBuilder<TranscodeType> override(int width, int height) {
        return (GalleryRequestBuilder<TranscodeType>) super.override(width, height);
    }

    /**
     * true skips only the memory cache; disk caching is set by diskCacheStrategy.
     */
    @Override
    @CheckResult
    @NonNull
    public final GalleryRequestBuilder<TranscodeType> skipMemoryCache(boolean flag) {
        return (GalleryRequestBuilder<TranscodeType>) super.skipMemoryCache(flag);
    }

    /**
     * The priority reaches the fetcher's loadData, which Base64DataFetcher ignores.
     */
    @Override
    @CheckResult
    @NonNull
    public final GalleryRequestBuilder<TranscodeType> priority(@NonNull Priority priority) {
        return (GalleryRequestBuilder<TranscodeType>) super.priority(priority);
    }

    @Override
    @CheckResult
    @NonNull
    public final GalleryRequestBuilder<TranscodeType> diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        return (GalleryRequestBuilder<TranscodeType>) super.diskCacheStrategy(strategy);
    }

    /**
     * With true the request fails unless the result is already cached, so nothing is fetched from
     * the model's source.
     */
    @Override
    @CheckResult
    @NonNull
    public final GalleryRequestBuilder<TranscodeType> onlyRetrieveFromCache(boolean flag) {
        return (GalleryRequestBuilder<TranscodeType>) super.onlyRetrieveFromCache(flag);
    }

    /**
     * Scales the target size; for example 0.5 with a 400 by 300 target loads at 200 by 150.
     */
    @Override
    @CheckResult
    @NonNull
    public final GalleryRequestBuilder<TranscodeType> sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float multiplier) {
        return (GalleryRequestBuilder<TranscodeType>) super.sizeMultiplier(multiplier);
    }

}
