/*
 * Wires the exit button, title text and player view of a PlayVideoActivity. Taps on exit call
 * back() through a debouncing listener that ignores rapid repeat taps. The exit view is kept so
 * unbind can detach that listener.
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
import cn.renlario.aonicardv.media.PlayerVideoView;

public class PlayVideoActivity_ViewBinding implements Unbinder {
  private PlayVideoActivity target;

  private View exitView;

  @UiThread
  public PlayVideoActivity_ViewBinding(final PlayVideoActivity target, View source) {
    this.target = target;

    View view;
    // One lookup serves both the tvExit field and the click binding, so a missing tv_exit fails
    // with a message naming both.
    view = Utils.findRequiredView(source, R.id.tv_exit, "field 'tvExit' and method 'back'");
    target.tvExit = Utils.castView(view, R.id.tv_exit, "field 'tvExit'", TextView.class);
    exitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.back();
      }
    });
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title_name, "field 'tvTitle'", TextView.class);
    target.playerVideoView = Utils.findRequiredViewAsType(source, R.id.player, "field 'playerVideoView'", PlayerVideoView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PlayVideoActivity target = this.target;
    // Unbinding twice throws, since target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvExit = null;
    target.tvTitle = null;
    target.playerVideoView = null;

    // Clearing the listener drops the click handler's reference to the activity.
    exitView.setOnClickListener(null);
    exitView = null;
  }
}
