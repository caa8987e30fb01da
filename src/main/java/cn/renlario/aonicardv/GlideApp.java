/*
 * Entry points that pass a Context or Activity to Glide.with and return the manager typed as
 * GlideRequests, so requests built from it chain on this app's request types.
 */
package cn.renlario.aonicardv;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

public final class GlideApp {

  @NonNull
  public static GlideRequests with(@NonNull Context context) {
    // Casts the result of Glide.with. Any other result type throws ClassCastException.
    return (GlideRequests) com.bumptech.glide.Glide.with(context);
  }

  @NonNull
  public static GlideRequests with(@NonNull Activity activity) {
    return (GlideRequests) com.bumptech.glide.Glide.with(activity);

  }
}
