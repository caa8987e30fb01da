/*
 * Finds the loading image and photo grid of a PhotoFragment in its view tree; it fails at once if
 * either id is missing or has the wrong type. unbind clears both fields.
 */
package cn.renlario.aonicardv.module.ui.album;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.renlario.aonicardv.R;

public class PhotoFragment_ViewBinding implements Unbinder {
  private PhotoFragment target;

  @UiThread
  public PhotoFragment_ViewBinding(PhotoFragment target, View source) {
    this.target = target;

    target.loadingIv = Utils.findRequiredViewAsType(source, R.id.iv_loading, "field 'loadingIv'", ImageView.class);
    target.photoRv = Utils.findRequiredViewAsType(source, R.id.rv_photo, "field 'photoRv'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PhotoFragment target = this.target;
    // A second unbind throws because target was set to null the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loadingIv = null;
    target.photoRv = null;
  }
}
