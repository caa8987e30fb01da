/*
 * Subclass of Glide's RequestBuilder whose overrides return GlideRequest, so load, option and
 * placeholder calls chain on this type. Most load overrides and apply call super, discard its
 * result and return this, which needs no cast. placeholder, error, clone and load(Integer) instead
 * cast whatever super returns. The constructor is package-private, so only code in this package
 * creates instances.
 */
package cn.renlario.aonicardv;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import java.io.File;

/**
 * Overrides narrow return types so chains stay on GlideRequest and can reach placeholder()
 * and error().
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    GlideRequest(@NonNull Glide glide, @NonNull RequestManager requestManager, @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        // transcodeClass must be the Class of TranscodeType, as the generic signature requires.
        super(glide, requestManager, transcodeClass, context);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequest<TranscodeType> load(@Nullable String path) {
        super.load(path);
        // Returning this means this path cannot throw ClassCastException.
        return this;
    }

    /**
     * 仅为保证后续返回类型正确，默认实现GlideOptions
     */
    @CheckResult
    @NonNull
    @Override
    public GlideRequest<TranscodeType> placeholder(@DrawableRes int resourceId) {
        // The unchecked cast is not verified against TranscodeType at run time, because of
        // erasure.
        return (GlideRequest<TranscodeType>) super.placeholder(resourceId);
    }

    /**
     * 仅为保证后续返回类型正确，默认实现GlideOptions
     */
    @CheckResult
    @NonNull
    @Override
    public GlideRequest<TranscodeType> apply(@NonNull com.bumptech.glide.request.BaseRequestOptions<?> options) {
        super.apply(options);
        return this;
    }


    @CheckResult
    @Override
    public GlideRequest<TranscodeType> clone() {
        return (GlideRequest<TranscodeType>) super.clone();
    }

    /**
     * 仅为保证后续返回类型正确，默认实现GlideOptions
     */
    @CheckResult
    @NonNull
    @Override
    public GlideRequest<TranscodeType> error(@DrawableRes int resourceId) {
        return (GlideRequest<TranscodeType>) super.error(resourceId);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequest<TranscodeType> load(@Nullable Uri uri) {
        super.load(uri);
        return this;
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequest<TranscodeType> load(@Nullable File file) {
        // A null file is allowed per @Nullable and forwarded as is.
        super.load(file);
        return this;
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequest<TranscodeType> load(@DrawableRes @Nullable @RawRes Integer resourceId) {
        // Casts the super result instead of returning this, so super.load must return a
        // GlideRequest.
        return (GlideRequest<TranscodeType>) super.load(resourceId);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequest<TranscodeType> load(@Nullable Object model) {
        super.load(model);
        // Calls whose argument has static type Object resolve here, not to the typed overloads.
        return this;
    }

}
