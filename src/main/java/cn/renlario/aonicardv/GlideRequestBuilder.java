package cn.renlario.aonicardv;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.h;
import com.bumptech.glide.i;

import java.io.File;

/**
 * Overrides narrow return types so chains stay on GlideRequestBuilder and can reach placeholder()
 * and error().
 */
public class GlideRequestBuilder<TranscodeType> extends h<TranscodeType> implements Cloneable {
    GlideRequestBuilder(@NonNull com.bumptech.glide.e_2 glide, @NonNull i requestManager, @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> q(@Nullable String path) {
        super.q(path);
        return this;
    }

    /**
     * 仅为保证后续返回类型正确，默认实现GlideRequestOptions
     */
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> placeholder(@DrawableRes int resourceId) {
        // Uses f() when it is already GlideRequestOptions. Otherwise it builds one from g via a,
        // so S always runs on this class. The result replaces g.
        this.g = (this.f() instanceof GlideRequestOptions ? (GlideRequestOptions) this.f() : (new GlideRequestOptions()).a(this.g)).S(resourceId);
        return this;
    }

    /**
     * 仅为保证后续返回类型正确，默认实现GlideRequestOptions
     */
    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> a(@NonNull com.bumptech.glide.request.e_2 options) {
        super.a(options);
        return this;
    }


    @CheckResult
    @Override
    public GlideRequestBuilder<TranscodeType> clone() {
        return (GlideRequestBuilder<TranscodeType>) super.clone();
    }

    /**
     * 仅为保证后续返回类型正确，默认实现GlideRequestOptions
     */
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> error(@DrawableRes int resourceId) {
        // Same conversion as placeholder(), then i is applied and the result is stored in g.
        this.g = (this.f() instanceof GlideRequestOptions ? (GlideRequestOptions) this.f() : (new GlideRequestOptions()).a(this.g)).i(resourceId);
        return this;
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> m(@Nullable Uri uri) {
        super.m(uri);
        return this;
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> n(@Nullable File file) {
        super.n(file);
        return this;
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> o(@DrawableRes @Nullable @RawRes Integer resourceId) {
        // Casts the super result instead of returning this, so super.o must return a
        // GlideRequestBuilder.
        return (GlideRequestBuilder<TranscodeType>) super.o(resourceId);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> p(@Nullable Object model) {
        super.p(model);
        return this;
    }

}
