/*
 * Loader that claims only strings starting with "data:" and pairs each with a Base64DataFetcher
 * that decodes it; the whole string is the cache key, so identical URIs share cache entries.
 */
package com.sylerel.medical.app.glide;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.signature.ObjectKey;

import java.nio.ByteBuffer;

public final class DataUriModelLoader implements ModelLoader<String, ByteBuffer> {

    @Nullable
    @Override
    public final ModelLoader.LoadData<ByteBuffer> buildLoadData(String model, int width, int height, Options options) {
        return new ModelLoader.LoadData<>(new ObjectKey(model), new Base64DataFetcher(model));
    }

    @Override
    public final boolean handles(String data) {
        return data.startsWith("data:");
    }

}
