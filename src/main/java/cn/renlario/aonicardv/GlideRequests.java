package cn.renlario.aonicardv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.i;
import com.bumptech.glide.manager.h;
import com.bumptech.glide.manager.l;

import java.io.File;

// 影响默认返回类型。
public class GlideRequests extends i {
    /**
     * Overrides narrow the returned builders to GlideRequestBuilder. The casts hold only for
     * builders this class creates.
     */
    public GlideRequests(@NonNull com.bumptech.glide.e_2 glide, @NonNull h treeNode, @NonNull l requestTracker, @NonNull Context context) {
        super(glide, treeNode, requestTracker, context);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<Bitmap> k() {
        return (GlideRequestBuilder<Bitmap>) super.k();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<Drawable> l() {
        return (GlideRequestBuilder<Drawable>) super.l();
    }


    @CheckResult
    @NonNull
    public GlideRequestBuilder<Drawable> loadUri(@Nullable Uri uri) {
        // The load helpers delegate to p, q and s, then cast, so each must yield a
        // GlideRequestBuilder.
        return (GlideRequestBuilder<Drawable>) super.p(uri);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<Drawable> loadFile(@Nullable File file) {
        return (GlideRequestBuilder<Drawable>) super.q(file);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<Drawable> r(@DrawableRes @Nullable @RawRes Integer resourceId) {
        return (GlideRequestBuilder<Drawable>) super.r(resourceId);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<Drawable> loadString(@Nullable String string) {
        return (GlideRequestBuilder<Drawable>) super.s(string);
    }

    @Override
    protected void v(@NonNull com.bumptech.glide.request.e_2 options) {
        // Options that are not GlideRequestOptions are copied into one via a before super.v. Later
        // casts to GlideRequestOptions then succeed.
        com.bumptech.glide.request.e_2 requestOptions = (options instanceof GlideRequestOptions) ? options : new GlideRequestOptions().a(options);
        super.v(requestOptions);
    }

    @CheckResult
    @NonNull
    @Override
    public <ResourceType> GlideRequestBuilder<ResourceType> j(@NonNull Class<ResourceType> resourceClass) {
        // Builders created here are GlideRequestBuilder, which matches the casts in the other
        // methods.
        return new GlideRequestBuilder<>(a, this, resourceClass, b);
    }

}
