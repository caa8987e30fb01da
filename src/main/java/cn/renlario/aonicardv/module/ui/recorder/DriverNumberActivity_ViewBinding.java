/*
 * Connects DriverNumberActivity's title and edit fields and its back and OK handlers to views
 * found under a given root view, and undoes all of it in unbind.
 */
package cn.renlario.aonicardv.module.ui.recorder;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.renlario.aonicardv.R;

public class DriverNumberActivity_ViewBinding implements Unbinder {
  private DriverNumberActivity target;

  /**
   * The clickable views are kept so unbind can remove their listeners.
   */
  private View backView;

  private View okView;

  @UiThread
  public DriverNumberActivity_ViewBinding(final DriverNumberActivity target, View source) {
    this.target = target;

    View view;
    // Required lookups throw when the id is absent or the view has the wrong type, so the layout
    // must hold all four ids; the quoted text names the field or method in that error.
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'titleTv'", TextView.class);
    target.driverNumberEdit = Utils.findRequiredViewAsType(source, R.id.edit_driver_number, "field 'driverNumberEdit'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_back, "method 'back'");
    backView = view;
    // The debouncing listener drops a click that arrives before the previous one's reset has run,
    // so one tap on OK starts one save.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_ok, "method 'ok'");
    okView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.ok();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DriverNumberActivity target = this.target;
    // Clearing target first makes a second unbind throw instead of running again on nulled fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTv = null;
    target.driverNumberEdit = null;

    backView.setOnClickListener(null);
    backView = null;
    okView.setOnClickListener(null);
    okView = null;
  }
}
