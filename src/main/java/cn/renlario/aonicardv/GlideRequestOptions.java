package cn.renlario.aonicardv;

import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.h;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

/**
 * Each override calls super and casts, so chained calls keep this type. Each cast holds only if
 * super returns an instance of this class. The class is final, so no subclass can break that.
 */
public final class GlideRequestOptions extends com.bumptech.glide.request.e_2 implements Cloneable {
    @Override
    @NonNull
    @CheckResult
    public final GlideRequestOptions a(@NonNull com.bumptech.glide.request.e_2 options) {
        return (GlideRequestOptions) super.a(options);
    }

    @Override
    @NonNull
    public final GlideRequestOptions b() {
        return (GlideRequestOptions) super.b();
    }

    @Override
    @CheckResult
    public final GlideRequestOptions clone() {
        // The cast relies on super.clone() returning this runtime class.
        return (GlideRequestOptions) super.clone();
    }

    @Override
    @NonNull
    @CheckResult
    public final GlideRequestOptions d(@NonNull Class<?> resourceClass) {
        return (GlideRequestOptions) super.d(resourceClass);
    }

    @Override
    @NonNull
    @CheckResult
    public final GlideRequestOptions f(@NonNull h strategy) {
        return (GlideRequestOptions) super.f(strategy);
    }

    @Override
    @NonNull
    @CheckResult
    public final GlideRequestOptions h(@NonNull DownsampleStrategy downsampleStrategy) {
        return (GlideRequestOptions) super.h(downsampleStrategy);
    }

    @Override
    @NonNull
    @CheckResult
    public final GlideRequestOptions i(@DrawableRes int resourceId) {
        return (GlideRequestOptions) super.i(resourceId);
    }

    @Override
    @NonNull
    public final GlideRequestOptions L() {
        // Returns this instead of casting the super result, unlike the other overrides.
        super.L();
        return this;
    }

    @Override
    @NonNull
    @CheckResult
    public final GlideRequestOptions M() {
        return (GlideRequestOptions) super.M();
    }

    @Override
    @NonNull
    @CheckResult
    public final GlideRequestOptions N() {
        return (GlideRequestOptions) super.N();
    }

    @Override
    @NonNull
    @CheckResult
    public final GlideRequestOptions O() {
        return (GlideRequestOptions) super.O();
    }

    @Override
    @NonNull
    @CheckResult
    public final GlideRequestOptions R(int width, int height) {
        return (GlideRequestOptions) super.R(width, height);
    }

    @Override
    @NonNull
    @CheckResult
    public final GlideRequestOptions S(@DrawableRes int resourceId) {
        return (GlideRequestOptions) super.S(resourceId);
    }

    @Override
    @NonNull
    @CheckResult
    public final GlideRequestOptions T(@NonNull Priority priority) {
        return (GlideRequestOptions) super.T(priority);
    }

    @Override
    @NonNull
    @CheckResult
    public final <Y> GlideRequestOptions W(@NonNull com.bumptech.glide.load.d_2<Y> option, @NonNull Y value) {
        return (GlideRequestOptions) super.W(option, value);
    }

    @Override
    @NonNull
    @CheckResult
    public final GlideRequestOptions X(@NonNull com.bumptech.glide.load.c_2 key) {
        return (GlideRequestOptions) super.X(key);
    }

    @Override
    @NonNull
    @CheckResult
    public final GlideRequestOptions Z(@FloatRange(
            from = 0.0D,
            to = 1.0D
    ) float multiplier) {
        return (GlideRequestOptions) super.Z(multiplier);
    }

    @Override
    @NonNull
    @CheckResult
    public final GlideRequestOptions a0(boolean enabled) {
        return (GlideRequestOptions) super.a0(enabled);
    }

    @Override
    @NonNull
    @CheckResult
    public final GlideRequestOptions b0(@NonNull com.bumptech.glide.load.h<Bitmap> transformation) {
        return (GlideRequestOptions) super.b0(transformation);
    }

    @Override
    @NonNull
    @CheckResult
    public final GlideRequestOptions f0(boolean enabled) {
        return (GlideRequestOptions) super.f0(enabled);
    }
}
