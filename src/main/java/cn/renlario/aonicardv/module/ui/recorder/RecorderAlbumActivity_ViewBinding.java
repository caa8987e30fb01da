/*
 * Connects RecorderAlbumActivity to its layout. The constructor looks up each required view by id,
 * stores it in the activity's field, and attaches debounced click listeners that call select, back
 * and allSelect. unbind reverses this by clearing the fields and listeners. It may run once, and a
 * second call throws IllegalStateException.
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
import cn.renlario.aonicardv.widget.ControlSlideViewPager;

import com.google.android.material.tabs.TabLayout;

public class RecorderAlbumActivity_ViewBinding implements Unbinder {
  /**
   * target becomes null in unbind, which is how a repeated unbind is detected.
   */
  private RecorderAlbumActivity target;

  /**
   * The three clickable views are kept so that unbind can remove their listeners.
   */
  private View rightTextView;
  private View backView;
  private View leftView;

  @UiThread
  public RecorderAlbumActivity_ViewBinding(final RecorderAlbumActivity activity, View source) {
    target = activity;

    activity.albumTl = Utils.findRequiredViewAsType(source, R.id.tl_album, "field 'albumTl'", TabLayout.class);
    activity.albumVp = Utils.findRequiredViewAsType(source, R.id.vp_album, "field 'albumVp'", ControlSlideViewPager.class);

    // rootLayout anchors the edit menu that enterSelectMode shows at the bottom.
    activity.rootLayout=Utils.findRequiredViewAsType(source, R.id.root_layout, "field 'rootLayout'", LinearLayout.class);


    View view;
    // findRequiredView fails if the id is not in the layout. The description string names the
    // field and method in that failure message.
    view = Utils.findRequiredView(source, R.id.tv_right_text, "field 'rightTv' and method 'select'");
    activity.rightTv = Utils.castView(view, R.id.tv_right_text, "field 'rightTv'", TextView.class);
    rightTextView = view;
    // DebouncingOnClickListener drops repeated clicks in quick succession, so a fast double tap
    // calls select once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickView) {
        activity.select();
      }
    });
    activity.titleTv = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'titleTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_back, "field 'backTv' and method 'back'");
    activity.backTv = Utils.castView(view, R.id.tv_back, "field 'backTv'", LinearLayout.class);
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickView) {
        activity.back();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_left, "field 'leftTv' and method 'allSelect'");
    activity.leftTv = Utils.castView(view, R.id.tv_left, "field 'leftTv'", TextView.class);
    leftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickView) {
        activity.allSelect();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RecorderAlbumActivity activity = target;
    // Reading target before clearing it lets a second call fail instead of touching the already
    // cleared views.
    if (activity == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    activity.albumTl = null;
    activity.albumVp = null;
    activity.rootLayout = null;
    activity.rightTv = null;
    activity.titleTv = null;
    activity.backTv = null;
    activity.leftTv = null;

    // Listeners are removed before the references are dropped, so the views stop calling into the
    // activity.
    rightTextView.setOnClickListener(null);
    rightTextView = null;
    backView.setOnClickListener(null);
    backView = null;
    leftView.setOnClickListener(null);
    leftView = null;
  }
}
