/*
 * Binds the photo browser's exit button, title and pager from its layout, and wires the exit
 * button to back through a debounced listener. unbind reverses this once and throws if it is
 * called again.
 */
package cn.renlario.aonicardv.module.ui.album;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.widget.ImageBrowserViewPager;

public class BigImageActivity_ViewBinding implements Unbinder {
  private BigImageActivity target;

  /**
   * Held so unbind can remove the exit button's listener.
   */
  private View exitView;

  @UiThread
  public BigImageActivity_ViewBinding(final BigImageActivity target, View source) {
    this.target = target;

    View view;
    // The lookup throws, naming the field and the back method, if the id is missing; castView
    // throws if the view is not a TextView.
    view = Utils.findRequiredView(source, R.id.tv_exit, "field 'tvExit' and method 'back'");
    target.tvExit = Utils.castView(view, R.id.tv_exit, "field 'tvExit'", TextView.class);
    exitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title_name, "field 'tvTitle'", TextView.class);
    target.mVp = Utils.findRequiredViewAsType(source, R.id.vp, "field 'mVp'", ImageBrowserViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BigImageActivity target = this.target;
    // A second unbind throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvExit = null;
    target.tvTitle = null;
    target.mVp = null;

    exitView.setOnClickListener(null);
    exitView = null;
  }
}
