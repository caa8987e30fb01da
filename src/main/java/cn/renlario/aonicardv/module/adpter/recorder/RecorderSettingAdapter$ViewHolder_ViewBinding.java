/*
 * Fills and clears the view fields of a RecorderSettingAdapter.ViewHolder. The constructor finds
 * each of the eight views in the item layout by id and stores it on the holder. unbind later sets
 * those fields back to null. The binding keeps its holder reference only until the first unbind,
 * so the two calls must come in that order and unbind can run only once.
 */
package cn.renlario.aonicardv.module.adpter.recorder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.renlario.aonicardv.R;

public class RecorderSettingAdapter$ViewHolder_ViewBinding implements Unbinder {
  private RecorderSettingAdapter.ViewHolder holder;

  @UiThread
  public RecorderSettingAdapter$ViewHolder_ViewBinding(RecorderSettingAdapter.ViewHolder holder,
      View source) {
    this.holder = holder;

    // ButterKnife's findRequiredViewAsType fails with an exception if the id is absent from the
    // layout or the view is of another type. The string names the field in that error message.
    holder.settingNameTv = Utils.findRequiredViewAsType(source, R.id.tv_setting_name, "field 'settingNameTv'", TextView.class);
    holder.valueTv = Utils.findRequiredViewAsType(source, R.id.tv_value, "field 'valueTv'", TextView.class);
    holder.moreTv = Utils.findRequiredViewAsType(source, R.id.tv_more, "field 'moreTv'", TextView.class);
    holder.iconTv = Utils.findRequiredViewAsType(source, R.id.tv_icon, "field 'iconTv'", TextView.class);
    holder.layout = Utils.findRequiredViewAsType(source, R.id.layout, "field 'layout'", LinearLayout.class);
    holder.switchButton = Utils.findRequiredViewAsType(source, R.id.switch_button, "field 'switchButton'", ImageView.class);
    holder.rootLayout = Utils.findRequiredViewAsType(source, R.id.layout_root, "field 'rootLayout'", LinearLayout.class);
    // This divider is bound as a plain View, so no cast is checked for it.
    holder.vItemLine = Utils.findRequiredView(source, R.id.v_item_line, "field 'vItemLine'");
  }

  @Override
  @CallSuper
  public void unbind() {
    RecorderSettingAdapter.ViewHolder holder = this.holder;
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // The reference is dropped before the fields are cleared. A second unbind then hits the null
    // check above and throws instead of quietly clearing twice.
    this.holder = null;

    holder.settingNameTv = null;
    holder.valueTv = null;
    holder.moreTv = null;
    holder.iconTv = null;
    holder.layout = null;
    holder.switchButton = null;
    holder.rootLayout = null;
    holder.vItemLine = null;
  }
}
