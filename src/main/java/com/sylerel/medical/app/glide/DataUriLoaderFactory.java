/*
 * Factory Glide calls to get the loader for String models; build ignores the multi-factory and
 * returns a new DataUriModelLoader each time, and teardown has no state to release.
 */
package com.sylerel.medical.app.glide;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.nio.ByteBuffer;

public final class DataUriLoaderFactory implements ModelLoaderFactory<String, ByteBuffer> {

    @Override
    public final ModelLoader<String, ByteBuffer> build(MultiModelLoaderFactory multiFactory) {
        return new DataUriModelLoader();
    }

    @Override
    public final void teardown() {
    }

}
