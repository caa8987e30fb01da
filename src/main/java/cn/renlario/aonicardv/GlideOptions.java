/*
 * Narrows the return type of every RequestOptions builder method shown to GlideOptions, so an
 * options chain keeps this type without casts at the call site. The class holds no fields; all
 * option state lives in RequestOptions, and each method only delegates. Every override is final as
 * well, so the chain behaves exactly as the superclass does.
 */
package cn.renlario.aonicardv;

import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

/**
 * Each override calls super and casts, so chained calls keep this type. Each cast holds only if
 * super returns an instance of this class. The class is final, so no subclass can break that.
 */
public final class GlideOptions extends com.bumptech.glide.request.RequestOptions implements Cloneable {
    @Override
    @NonNull
    @CheckResult
    public final GlideOptions apply(@NonNull com.bumptech.glide.request.BaseRequestOptions<?> options) {
        // Accepts any BaseRequestOptions, not only GlideOptions; the argument's type does not
        // affect the returned type.
        return (GlideOptions) super.apply(options);
    }

    @Override
    @NonNull
    public final GlideOptions autoClone() {
        return (GlideOptions) super.autoClone();
    }

    @Override
    @CheckResult
    public final GlideOptions clone() {
        // The cast relies on super.clone() returning this runtime class.
        return (GlideOptions) super.clone();
    }

    @Override
    @NonNull
    @CheckResult
    public final GlideOptions decode(@NonNull Class<?> resourceClass) {
        // resourceClass is a Class<?>, so any class compiles here; what it accepts is decided in
        // RequestOptions.
        return (GlideOptions) super.decode(resourceClass);
    }

    @Override
    @NonNull
    @CheckResult
    public final GlideOptions diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        return (GlideOptions) super.diskCacheStrategy(strategy);
    }

    @Override
    @NonNull
    @CheckResult
    public final GlideOptions downsample(@NonNull DownsampleStrategy downsampleStrategy) {
        return (GlideOptions) super.downsample(downsampleStrategy);
    }

    @Override
    @NonNull
    @CheckResult
    public final GlideOptions error(@DrawableRes int resourceId) {
        // @DrawableRes is checked by lint only; any int reaches super at run time.
        return (GlideOptions) super.error(resourceId);
    }

    @Override
    @NonNull
    public final GlideOptions lock() {
        // Returns this instead of casting the super result, unlike the other overrides.
        super.lock();
        // Because this is returned, this method cannot throw ClassCastException, whatever
        // super.lock() returns.
        return this;
    }

    @Override
    @NonNull
    @CheckResult
    public final GlideOptions optionalCenterCrop() {
        return (GlideOptions) super.optionalCenterCrop();
    }

    @Override
    @NonNull
    @CheckResult
    public final GlideOptions optionalCenterInside() {
        return (GlideOptions) super.optionalCenterInside();
    }

    @Override
    @NonNull
    @CheckResult
    public final GlideOptions optionalFitCenter() {
        return (GlideOptions) super.optionalFitCenter();
    }

    @Override
    @NonNull
    @CheckResult
    public final GlideOptions override(int width, int height) {
        // width and height pass through unchecked; any validation is RequestOptions' own.
        return (GlideOptions) super.override(width, height);
    }

    @Override
    @NonNull
    @CheckResult
    public final GlideOptions placeholder(@DrawableRes int resourceId) {
        // The same lint-only @DrawableRes rule applies as in error(int).
        return (GlideOptions) super.placeholder(resourceId);
    }

    @Override
    @NonNull
    @CheckResult
    public final GlideOptions priority(@NonNull Priority priority) {
        // priority must be non-null per @NonNull, but the annotation is not enforced at run time
        // here.
        return (GlideOptions) super.priority(priority);
    }

    @Override
    @NonNull
    @CheckResult
    public final <Y> GlideOptions set(@NonNull Option<Y> option, @NonNull Y value) {
        // Y ties the value type to the option, so a mismatched pair fails to compile.
        return (GlideOptions) super.set(option, value);
    }

    @Override
    @NonNull
    @CheckResult
    public final GlideOptions signature(@NonNull Key key) {
        return (GlideOptions) super.signature(key);
    }

    @Override
    @NonNull
    @CheckResult
    public final GlideOptions sizeMultiplier(@FloatRange(
            from = 0.0D,
            to = 1.0D
    ) float multiplier) {
        // @FloatRange 0 to 1 is a static-analysis hint; no range check happens in this override.
        return (GlideOptions) super.sizeMultiplier(multiplier);
    }

    @Override
    @NonNull
    @CheckResult
    public final GlideOptions skipMemoryCache(boolean enabled) {
        return (GlideOptions) super.skipMemoryCache(enabled);
    }

    @Override
    @NonNull
    @CheckResult
    public final GlideOptions transform(@NonNull Transformation<Bitmap> transformation) {
        // Only Transformation<Bitmap> is accepted, so transformations of other resource types do
        // not compile against this overload.
        return (GlideOptions) super.transform(transformation);
    }

    @Override
    @NonNull
    @CheckResult
    public final GlideOptions useAnimationPool(boolean enabled) {
        return (GlideOptions) super.useAnimationPool(enabled);
    }
}
