/*
 * Binds UrgentFragment's RecyclerView and loading ImageView from the inflated view, failing if
 * either id is absent, and clears both on unbind.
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

public class UrgentFragment_ViewBinding implements Unbinder {
  private UrgentFragment target;

  @UiThread
  public UrgentFragment_ViewBinding(UrgentFragment target, View source) {
    this.target = target;

    target.urgentRv = Utils.findRequiredViewAsType(source, R.id.rv_urgent, "field 'urgentRv'", RecyclerView.class);
    target.loadingIv = Utils.findRequiredViewAsType(source, R.id.iv_loading, "field 'loadingIv'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UrgentFragment target = this.target;
    // A second unbind throws, because the target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.urgentRv = null;
    target.loadingIv = null;
  }
}
