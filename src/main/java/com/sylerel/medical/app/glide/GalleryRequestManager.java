/*
 * Request manager subtype that makes every load produce a GalleryRequestBuilder and keeps its
 * default options as AppRequestOptions. The as override is where builders are created, and the
 * parent's load and asBitmap paths pass through it, so the casts for Drawable and Bitmap hold.
 * Each public load override forwards to a typed method that does the cast.
 */
package com.sylerel.medical.app.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public final class GalleryRequestManager extends RequestManager {

    public GalleryRequestManager(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
                                 @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @CheckResult
    @NonNull
    public final GalleryRequestBuilder<Drawable> loadUriDrawable(@Nullable Uri uri) {
        return (GalleryRequestBuilder<Drawable>) super.load(uri);
    }

    @CheckResult
    @NonNull
    public final GalleryRequestBuilder<Drawable> loadResourceDrawable(@DrawableRes @Nullable @RawRes Integer integer) {
        return (GalleryRequestBuilder<Drawable>) super.load(integer);
    }

    @CheckResult
    @NonNull
    public final GalleryRequestBuilder<Bitmap> asBitmap() {
        // asBitmap reaches as() through super.asBitmap(), so the builder it returns is also this class.
        return (GalleryRequestBuilder<Bitmap>) super.asBitmap();
    }

    @CheckResult
    @NonNull
    public final GalleryRequestBuilder<Drawable> loadStringDrawable(@Nullable String string) {
        return (GalleryRequestBuilder<Drawable>) super.load(string);
    }

    @Override
    @CheckResult
    @NonNull
    public final RequestBuilder load(@Nullable Uri uri) {
        return loadUriDrawable(uri);
    }

    @Override
    @CheckResult
    @NonNull
    public final RequestBuilder load(@DrawableRes @Nullable @RawRes Integer integer) {
        return loadResourceDrawable(integer);
    }

    @Override
    @CheckResult
    @NonNull
    public final RequestBuilder load(@Nullable String string) {
        return loadStringDrawable(string);
    }

    /**
     * Every builder from this manager starts here, tied to this manager so its loads follow this
     * manager's lifecycle.
     */
    @Override
    @CheckResult
    @NonNull
    public final RequestBuilder as(@NonNull Class resourceClass) {
        return new GalleryRequestBuilder<>(this.glide, this, resourceClass, this.context);
    }

    @Override
    public final void setRequestOptions(@NonNull RequestOptions requestOptions) {
        // Options already of this type pass through; others are applied onto a new
        // AppRequestOptions, so option chains on the stored defaults keep the subtype.
        if (requestOptions instanceof AppRequestOptions) {
            super.setRequestOptions(requestOptions);
        } else {
            super.setRequestOptions(new AppRequestOptions().applyOptions(requestOptions));
        }
    }

}
