/*
 * Connects the album fragment's annotated fields and click handlers to the views in its inflated
 * layout, and undoes that in unbind. The constructor looks up each required view by id and assigns
 * it to the fragment's field. For the two header buttons it also installs debounced listeners that
 * call select and allSelect. unbind clears those fields and listeners and may run only once.
 */
package cn.renlario.aonicardv.module.ui.album;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.widget.ControlSlideViewPager;

import com.google.android.material.tabs.TabLayout;

public class AlbumFragment_ViewBinding implements Unbinder {
  private AlbumFragment target;

  /**
   * Kept, as leftTextView is, so unbind can detach the click listener.
   */
  private View rightTextView;

  private View leftTextView;

  @UiThread
  public AlbumFragment_ViewBinding(final AlbumFragment target, View source) {
    this.target = target;

    target.albumTl = Utils.findRequiredViewAsType(source, R.id.tl_album, "field 'albumTl'", TabLayout.class);
    target.albumVp = Utils.findRequiredViewAsType(source, R.id.vp_album, "field 'albumVp'", ControlSlideViewPager.class);
    View view;
    view = Utils.findRequiredView(source, R.id.tv_right_text, "field 'rightTv' and method 'select'");
    target.rightTv = Utils.castView(view, R.id.tv_right_text, "field 'rightTv'", TextView.class);
    rightTextView = view;
    // DebouncingOnClickListener drops repeat clicks that arrive in quick succession, so a fast
    // double tap toggles select mode once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.select();
      }
    });
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'titleTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_left, "field 'leftTv' and method 'allSelect'");
    target.leftTv = Utils.castView(view, R.id.tv_left, "field 'leftTv'", TextView.class);
    leftTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.allSelect();
      }
    });
    target.backTv = Utils.findRequiredViewAsType(source, R.id.tv_back, "field 'backTv'", TextView.class);
    target.rootLayout = Utils.findRequiredViewAsType(source, R.id.root_layout, "field 'rootLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AlbumFragment target = this.target;
    // A second unbind throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.albumTl = null;
    target.albumVp = null;
    target.rightTv = null;
    target.titleTv = null;
    target.leftTv = null;
    target.backTv = null;
    target.rootLayout = null;

    // Detaching the listeners stops the view from holding on to the target through the click
    // handlers.
    rightTextView.setOnClickListener(null);
    rightTextView = null;
    leftTextView.setOnClickListener(null);
    leftTextView = null;
  }
}
