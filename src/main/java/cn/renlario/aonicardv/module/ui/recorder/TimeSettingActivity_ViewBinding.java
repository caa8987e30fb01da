/*
 * Fills the time screen's title, mode label and mode row fields from `source`, and wires the back
 * view to the activity's `back` method through a debouncing listener. The mode rows are only
 * stored as fields here; their click handling is set up by the activity itself. `unbind` nulls the
 * five fields and detaches the back listener; a second call throws.
 */
package cn.renlario.aonicardv.module.ui.recorder;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.renlario.aonicardv.R;

public class TimeSettingActivity_ViewBinding implements Unbinder {
  private TimeSettingActivity target;

  private View backView;

  @UiThread
  public TimeSettingActivity_ViewBinding(TimeSettingActivity target, View source) {
    this.target = target;

    View view;
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'titleTv'", TextView.class);
    target.autoTv = Utils.findRequiredViewAsType(source, R.id.tv_auto, "field 'autoTv'", TextView.class);
    target.manualTv = Utils.findRequiredViewAsType(source, R.id.tv_manual, "field 'manualTv'", TextView.class);
    target.autoRl = Utils.findRequiredViewAsType(source, R.id.rl_auto, "field 'autoRl'", RelativeLayout.class);
    target.manualRl = Utils.findRequiredViewAsType(source, R.id.rl_manual, "field 'manualRl'", RelativeLayout.class);
    // The back view is reached only through `backView`; the activity has no field for it.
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
    TimeSettingActivity target = this.target;
    // `target` is nulled before the fields are cleared, so a repeated call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTv = null;
    target.autoTv = null;
    target.manualTv = null;
    target.autoRl = null;
    target.manualRl = null;

    // Replacing the listener releases the activity that the anonymous listener captured.
    backView.setOnClickListener(null);
    backView = null;
  }
}
