/*
 * Binds GuideActivity's banner and skip text from a source view, throwing if either is missing or
 * of the wrong type, and routes skip clicks to jump() through a debouncing listener. unbind()
 * nulls the fields and removes the listener, and works once: it clears target, so a second call
 * throws.
 */
package cn.renlario.aonicardv.module.ui;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.renlario.aonicardv.R;

import com.bigkoo.convenientbanner.ConvenientBanner;

public class GuideActivity_ViewBinding implements Unbinder {
  private GuideActivity target;

  private View jumpView;

  @UiThread
  public GuideActivity_ViewBinding(final GuideActivity target, View source) {
    this.target = target;

    View view;
    target.guideCb = Utils.findRequiredViewAsType(source, R.id.cb_guide, "field 'guideCb'", ConvenientBanner.class);
    view = Utils.findRequiredView(source, R.id.tv_jump, "field 'jumpTv' and method 'jump'");
    target.jumpTv = Utils.castView(view, R.id.tv_jump, "field 'jumpTv'", TextView.class);
    // Kept so unbind() can detach the click listener.
    jumpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.jump();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    GuideActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.guideCb = null;
    target.jumpTv = null;

    jumpView.setOnClickListener(null);
    jumpView = null;
  }
}
