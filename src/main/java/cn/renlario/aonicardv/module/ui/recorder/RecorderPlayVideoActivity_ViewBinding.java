/*
 * Wires RecorderPlayVideoActivity's annotated fields to views in its layout and the exit view's
 * click to back(), then undoes that wiring in unbind. The constructor expects a view tree holding
 * every id it looks up, and each binding can be unbound only once.
 */
package cn.renlario.aonicardv.module.ui.recorder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.media.PlayerVideoView;

public class RecorderPlayVideoActivity_ViewBinding implements Unbinder {
  private RecorderPlayVideoActivity target;

  private View exitView;

  @UiThread
  public RecorderPlayVideoActivity_ViewBinding(final RecorderPlayVideoActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if ll_exit is absent; the message names the field and method that
    // need it.
    view = Utils.findRequiredView(source, R.id.ll_exit, "field 'llExit' and method 'back'");
    target.llExit = Utils.castView(view, R.id.ll_exit, "field 'llExit'", LinearLayout.class);
    exitView = view;
    // DebouncingOnClickListener drops taps that arrive in quick succession, so a fast double tap
    // calls back() once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title_name, "field 'tvTitle'", TextView.class);
    target.playerVideoView = Utils.findRequiredViewAsType(source, R.id.player, "field 'playerVideoView'", PlayerVideoView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecorderPlayVideoActivity target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llExit = null;
    target.tvTitle = null;
    target.playerVideoView = null;

    // Removing the listener stops the exit view from holding a reference back to the activity.
    exitView.setOnClickListener(null);
    exitView = null;
  }
}
