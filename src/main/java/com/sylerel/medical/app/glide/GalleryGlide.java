/*
 * Glide app module that sizes the bitmap pool, sets the default decode format and registers the
 * data-URI loader; Glide calls applyOptions while building its instance, then registerComponents
 * to fill the registry.
 */
package com.sylerel.medical.app.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;

import java.nio.ByteBuffer;

public final class GalleryGlide extends AppGlideModule {

    @Override
    public final void applyOptions(Context context, GlideBuilder builder) {
        MemorySizeCalculator calculator = new MemorySizeCalculator.Builder(context).setBitmapPoolScreens(3).build();
        // Pool sized from the calculated memory budget
        builder.setBitmapPool(new LruBitmapPool(calculator.getBitmapPoolSize()));
        // Default for every request; a request that calls format itself overrides it.
        builder.setDefaultRequestOptions(new RequestOptions().format(DecodeFormat.PREFER_RGB_565));
    }

    @Override
    public final void registerComponents(Context context, Glide glide, Registry registry) {
        // Prepending puts this loader ahead of those already registered for String, so data URIs
        // reach it first; other strings fail handles() and fall through to the rest.
        registry.prepend(String.class, ByteBuffer.class, new DataUriLoaderFactory());
    }
}
