/*
 * Fills and clears the five view fields of a SettingSelectAdapter.ViewHolder. The constructor
 * finds each view by id in the item layout. unbind then sets them to null, and it may run only
 * once.
 */
package cn.renlario.aonicardv.module.adpter.recorder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.renlario.aonicardv.R;

public class SettingSelectAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SettingSelectAdapter.ViewHolder holder;

  @UiThread
  public SettingSelectAdapter$ViewHolder_ViewBinding(SettingSelectAdapter.ViewHolder holder,
      View source) {
    this.holder = holder;

    holder.optionValueTv = Utils.findRequiredViewAsType(source, R.id.tv_option_value, "field 'optionValueTv'", TextView.class);
    holder.selectTv = Utils.findRequiredViewAsType(source, R.id.tv_select, "field 'selectTv'", TextView.class);
    holder.layout = Utils.findRequiredViewAsType(source, R.id.layout, "field 'layout'", LinearLayout.class);
    // In this layout the switch_button id must be a CheckBox. In the other setting row layout it
    // is an ImageView.
    holder.switchButton = Utils.findRequiredViewAsType(source, R.id.switch_button, "field 'switchButton'", CheckBox.class);
    holder.mVItemLine = Utils.findRequiredView(source, R.id.v_item_line, "field 'mVItemLine'");
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingSelectAdapter.ViewHolder holder = this.holder;
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Dropping the reference first makes a repeated unbind throw instead of clearing again.
    this.holder = null;

    holder.optionValueTv = null;
    holder.selectTv = null;
    holder.layout = null;
    holder.switchButton = null;
    holder.mVItemLine = null;
  }
}
