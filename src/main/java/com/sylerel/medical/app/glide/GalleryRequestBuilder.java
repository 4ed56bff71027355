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

/**
 * Typed builder returned by GalleryRequestManager.as. Every override just delegates to super and
 * casts back. The casts are valid only while the superclass returns this same instance, which as()
 * guarantees by creating this class.
 */
public final class GalleryRequestBuilder<TranscodeType> extends RequestBuilder implements Cloneable {

    GalleryRequestBuilder(@NonNull Glide glide, @NonNull RequestManager requestManager,
                          @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @CheckResult
    @NonNull
    private GalleryRequestBuilder<TranscodeType> applyRequestOptions(@NonNull BaseRequestOptions<?> options) {
        // Single funnel for option merging. Both a(BaseRequestOptions) and apply() end up here.
        return (GalleryRequestBuilder<TranscodeType>) super.a(options);
    }

    @Override
    @CheckResult
    @NonNull
    public final RequestBuilder a(@NonNull BaseRequestOptions options) {
        // Overrides the superclass hook so option merging keeps the GalleryRequestBuilder type.
        return applyRequestOptions(options);
    }

    @Override
    @CheckResult
    @NonNull
    public final BaseRequestOptions apply(@NonNull BaseRequestOptions options) {
        // Same funnel as a(BaseRequestOptions). Changing one without the other would split
        // behaviour.
        return applyRequestOptions(options);
    }

    @CheckResult
    @NonNull
    public final GalleryRequestBuilder<TranscodeType> addListener(@Nullable RequestListener<TranscodeType> listener) {
        // Typed listener variant. The untyped override below forwards to it so chaining keeps the
        // generic type.
        return (GalleryRequestBuilder<TranscodeType>) super.a(listener);
    }

    @Override
    @CheckResult
    @NonNull
    public final RequestBuilder a(@Nullable RequestListener listener) {
        return addListener(listener);
    }

    @CheckResult
    @NonNull
    public final GalleryRequestBuilder<TranscodeType> loadStringTyped(@Nullable String string) {
        // A "data:" string reaches DataUriModelLoader through the registry from GalleryGlide.
        return (GalleryRequestBuilder<TranscodeType>) super.load(string);
    }

    @Override
    @CheckResult
    @NonNull
    public final RequestBuilder load(@Nullable String string) {
        // Forwards to the typed variant so callers using the base type still get this class.
        return loadStringTyped(string);
    }

    @CheckResult
    @NonNull
    public final GalleryRequestBuilder<TranscodeType> loadDrawableTyped(@Nullable Drawable drawable) {
        return (GalleryRequestBuilder<TranscodeType>) super.a(drawable);
    }

    @Override
    @CheckResult
    @NonNull
    public final BaseRequestOptions a(@Nullable Drawable drawable) {
        // Returned as BaseRequestOptions because the superclass signature demands it. The runtime
        // object is still this builder.
        return loadDrawableTyped(drawable);
    }

    @CheckResult
    @NonNull
    public final GalleryRequestBuilder<TranscodeType> loadResourceTyped(@DrawableRes int index) {
        return (GalleryRequestBuilder<TranscodeType>) super.a(index);
    }

    @Override
    @CheckResult
    @NonNull
    public final BaseRequestOptions a(@DrawableRes int resourceId) {
        // Same forwarding pattern as the Drawable overload, keyed by resource id.
        return loadResourceTyped(resourceId);
    }

    @CheckResult
    @NonNull
    public final GalleryRequestBuilder<TranscodeType> noTransition() {
        return (GalleryRequestBuilder<TranscodeType>) super.e();
    }

    @CheckResult
    @NonNull
    public final GalleryRequestBuilder<TranscodeType> noAnimation() {
        return (GalleryRequestBuilder<TranscodeType>) super.g();
    }

    @Override
    @CheckResult
    public final RequestBuilder a() {
        // Narrows the result to this class. A subclass-typed copy keeps later casts valid.
        return (GalleryRequestBuilder<TranscodeType>) super.a();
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

    @Override
    @CheckResult
    @NonNull
    public final RequestBuilder a(@Nullable Object model) {
        return (GalleryRequestBuilder<TranscodeType>) super.a(model);
    }

    @Override
    @CheckResult
    @NonNull
    public final RequestBuilder b(@Nullable RequestListener listener) {
        return (GalleryRequestBuilder<TranscodeType>) super.b(listener);
    }

    @Override
    @CheckResult
    @NonNull
    public final BaseRequestOptions a(@NonNull Transformation transformation) {
        return (GalleryRequestBuilder<TranscodeType>) super.a(transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public final BaseRequestOptions g() {
        return (GalleryRequestBuilder<TranscodeType>) super.g();
    }

    @Override
    @CheckResult
    @NonNull
    public final BaseRequestOptions f() {
        return (GalleryRequestBuilder<TranscodeType>) super.f();
    }

    @Override
    @CheckResult
    @NonNull
    public final BaseRequestOptions e() {
        return (GalleryRequestBuilder<TranscodeType>) super.e();
    }

    @Override
    @CheckResult
    @NonNull
    public final BaseRequestOptions d() {
        return (GalleryRequestBuilder<TranscodeType>) super.d();
    }

    @Override
    @CheckResult
    @NonNull
    public final BaseRequestOptions c() {
        return (GalleryRequestBuilder<TranscodeType>) super.c();
    }

    @Override
    @CheckResult
    @NonNull
    public final BaseRequestOptions downsample(@NonNull DownsampleStrategy strategy) {
        return (GalleryRequestBuilder<TranscodeType>) super.downsample(strategy);
    }

    @Override
    @CheckResult
    @NonNull
    public final BaseRequestOptions format(@NonNull DecodeFormat format) {
        return (GalleryRequestBuilder<TranscodeType>) super.format(format);
    }

    @Override
    @CheckResult
    @NonNull
    public final BaseRequestOptions decode(@NonNull Class resourceClass) {
        return (GalleryRequestBuilder<TranscodeType>) super.decode(resourceClass);
    }

    @Override
    @CheckResult
    @NonNull
    public final BaseRequestOptions set(@NonNull Option option, @NonNull Object value) {
        return (GalleryRequestBuilder<TranscodeType>) super.set(option, value);
    }

    @Override
    @CheckResult
    public final BaseRequestOptions b() {
        // b() deliberately delegates to super.a(), the same call clone() uses.
        return (GalleryRequestBuilder<TranscodeType>) super.a();
    }

    @Override
    @CheckResult
    @NonNull
    public final BaseRequestOptions signature(@NonNull Key key) {
        return (GalleryRequestBuilder<TranscodeType>) super.signature(key);
    }

    @Override
    @CheckResult
    @NonNull
    public final BaseRequestOptions override(int width, int height) {
        // Size override only. Decoding still uses the RGB_565 default unless format() is called.
        return (GalleryRequestBuilder<TranscodeType>) super.override(width, height);
    }

    @Override
    @CheckResult
    @NonNull
    public final BaseRequestOptions b(boolean flag) {
        return (GalleryRequestBuilder<TranscodeType>) super.b(flag);
    }

    @Override
    @CheckResult
    @NonNull
    public final BaseRequestOptions priority(@NonNull Priority priority) {
        return (GalleryRequestBuilder<TranscodeType>) super.priority(priority);
    }

    @Override
    @CheckResult
    @NonNull
    public final BaseRequestOptions diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        return (GalleryRequestBuilder<TranscodeType>) super.diskCacheStrategy(strategy);
    }

    @Override
    @CheckResult
    @NonNull
    public final BaseRequestOptions a(boolean flag) {
        return (GalleryRequestBuilder<TranscodeType>) super.a(flag);
    }

    @Override
    @CheckResult
    @NonNull
    public final BaseRequestOptions sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float multiplier) {
        // The multiplier must lie in 0..1 per the annotation.
        return (GalleryRequestBuilder<TranscodeType>) super.sizeMultiplier(multiplier);
    }

    @Override
    @CheckResult
    public final Object clone() throws CloneNotSupportedException {
        // Clones through super.a() so the copy stays a GalleryRequestBuilder. Otherwise callers
        // casting the clone would fail.
        return (GalleryRequestBuilder<TranscodeType>) super.a();
    }

}
