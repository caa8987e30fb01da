/*
 * Connects EVActivity's meter and title fields and its back handler to views found under a given
 * root view, and unbind releases them again.
 */
package cn.renlario.aonicardv.module.ui.recorder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.widget.EVMeterView;

public class EVActivity_ViewBinding implements Unbinder {
  private EVActivity target;

  /**
   * The back view is kept only so unbind can remove its listener.
   */
  private View backView;

  @UiThread
  public EVActivity_ViewBinding(final EVActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view is not the expected type, naming the
    // field in the message.
    target.evMeterView = Utils.findRequiredViewAsType(source, R.id.ev_setting, "field 'evMeterView'", EVMeterView.class);
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'titleTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_back, "method 'back'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EVActivity target = this.target;
    // A second unbind call throws here because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.evMeterView = null;
    target.titleTv = null;

    backView.setOnClickListener(null);
    backView = null;
  }
}
