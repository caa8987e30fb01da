/*
 * Fills the settings list screen's title and list fields from `source`, and wires the back view to
 * the activity's `back` method through a debouncing listener. `unbind` nulls both fields and
 * detaches that listener; a second call throws `IllegalStateException`.
 */
package cn.renlario.aonicardv.module.ui.recorder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.renlario.aonicardv.R;

public class SettingSelectActivity_ViewBinding implements Unbinder {
  private SettingSelectActivity target;

  private View backView;

  @UiThread
  public SettingSelectActivity_ViewBinding(SettingSelectActivity target, View source) {
    this.target = target;

    View view;
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'titleTv'", TextView.class);
    target.settingSelectRv = Utils.findRequiredViewAsType(source, R.id.rv_setting_select, "field 'settingSelectRv'", RecyclerView.class);
    // The back view has no field in the activity; `backView` keeps it only so `unbind` can remove
    // its listener.
    view = Utils.findRequiredView(source, R.id.tv_back, "method 'back'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingSelectActivity target = this.target;
    // `target` is nulled before the views are cleared, so a repeated call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTv = null;
    target.settingSelectRv = null;

    backView.setOnClickListener(null);
    backView = null;
  }
}
