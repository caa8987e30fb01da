/*
 * ButterKnife binding for AboutActivity. The constructor assigns the two TextView fields and
 * attaches debouncing click listeners that call back, enterWebSite and enterPrivacy, keeping each
 * clicked view so unbind can detach it. unbind clears the fields and listeners so the views stop
 * referring to the activity, and it may be called only once.
 */
package cn.renlario.aonicardv.module.ui.my;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.renlario.aonicardv.R;

public class AboutActivity_ViewBinding implements Unbinder {
  private AboutActivity target;

  private View viewBack;

  private View viewEnterWebSite;

  private View viewEnterPrivacy;

  @UiThread
  public AboutActivity_ViewBinding(final AboutActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView and findRequiredViewAsType throw when the id is absent from source, so a
    // layout missing any of these ids fails at bind time rather than on first use.
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'titleTv'", TextView.class);
    target.versionTv = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'versionTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_back, "method 'back'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_enter_web_site, "method 'enterWebSite'");
    viewEnterWebSite = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.enterWebSite();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_enter_privacy, "method 'enterPrivacy'");
    viewEnterPrivacy = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.enterPrivacy();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AboutActivity target = this.target;
    // target doubles as the cleared marker: a second unbind finds it null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTv = null;
    target.versionTv = null;

    // Each listener captures target, so they are removed to let the activity be released.
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewEnterWebSite.setOnClickListener(null);
    viewEnterWebSite = null;
    viewEnterPrivacy.setOnClickListener(null);
    viewEnterPrivacy = null;
  }
}
