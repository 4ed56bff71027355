/*
 * Request options subtype whose apply and clone return AppRequestOptions, so option chains keep
 * this type; apply only forwards to applyOptions, which casts what the parent apply returns,
 * either this object or a copy of it.
 */
package com.sylerel.medical.app.glide;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

public final class AppRequestOptions extends RequestOptions implements Cloneable {

    @CheckResult
    @NonNull
    public final AppRequestOptions applyOptions(@NonNull BaseRequestOptions<?> options) {
        return (AppRequestOptions) super.apply(options);
    }

    @Override
    @CheckResult
    @NonNull
    public final AppRequestOptions apply(@NonNull BaseRequestOptions options) {
        return applyOptions(options);
    }

    @Override
    @CheckResult
    public final AppRequestOptions clone() {
        return (AppRequestOptions) super.clone();
    }

}
