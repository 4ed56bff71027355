package com.sylerel.medical.app.glide;

import android.util.Base64;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;

import java.nio.ByteBuffer;

/**
 * Decodes the whole payload synchronously inside loadData, so there is nothing to cancel or
 * release afterwards.
 */
public final class Base64DataFetcher implements DataFetcher<ByteBuffer> {

    private final String data;

    Base64DataFetcher(String data) {
        this.data = data;
    }

    @Override
    public final void loadData(Priority priority, DataFetcher.DataCallback<? super ByteBuffer> callback) {
        // The Base64 payload follows the first comma of the data URI
        int indexOf = data.indexOf(',');
        // Example: "data:image/png;base64,AAAA" decodes "AAAA". With no comma, indexOf is -1 and
        // the whole string is decoded.
        callback.onDataReady(ByteBuffer.wrap(Base64.decode(data.substring(indexOf + 1), Base64.DEFAULT)));
    }

    @Override
    public final void cleanup() {

    }

    @Override
    public final void cancel() {

    }

    @NonNull
    @Override
    public final Class<ByteBuffer> getDataClass() {
        return ByteBuffer.class;
    }

    @NonNull
    @Override
    public final DataSource getDataSource() {
        // The bytes come from the model string itself, not from a network or disk fetch.
        return DataSource.LOCAL;
    }

}
