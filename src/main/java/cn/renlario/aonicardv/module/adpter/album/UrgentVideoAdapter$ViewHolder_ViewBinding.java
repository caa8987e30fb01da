/*
 * Attaches the views of one urgent video grid cell to an UrgentVideoAdapter.ViewHolder and
 * detaches them again. The constructor finds each id in the inflated cell and assigns the typed
 * view to the matching holder field. unbind clears those fields and this binding's target, so it
 * may run only once.
 */
package cn.renlario.aonicardv.module.adpter.album;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.renlario.aonicardv.R;

public class UrgentVideoAdapter$ViewHolder_ViewBinding implements Unbinder {
  private UrgentVideoAdapter.ViewHolder target;

  @UiThread
  public UrgentVideoAdapter$ViewHolder_ViewBinding(UrgentVideoAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // The lookup fails at once when the id is missing from the layout or the view is of another
    // type.
    target.videoIv = Utils.findRequiredViewAsType(source, R.id.iv_video, "field 'videoIv'", ImageView.class);
    target.resolutionTv = Utils.findRequiredViewAsType(source, R.id.tv_resolution, "field 'resolutionTv'", TextView.class);
    target.timeTv = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'timeTv'", TextView.class);
    target.selectCb = Utils.findRequiredViewAsType(source, R.id.cb_select, "field 'selectCb'", CheckBox.class);
    target.mask = Utils.findRequiredView(source, R.id.mask, "field 'mask'");
  }

  @Override
  @CallSuper
  public void unbind() {
    UrgentVideoAdapter.ViewHolder target = this.target;
    // Calling unbind again finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.videoIv = null;
    target.resolutionTv = null;
    target.timeTv = null;
    target.selectCb = null;
    target.mask = null;
  }
}
