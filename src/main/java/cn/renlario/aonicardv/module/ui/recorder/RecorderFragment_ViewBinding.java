/*
 * Connects RecorderFragment's annotated fields to views in the inflated layout and sends clicks on
 * the settings area to toSetting. The constructor fills the fields, and unbind clears them and the
 * click listener; each binding can be unbound only once.
 */
package cn.renlario.aonicardv.module.ui.recorder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.renlario.aonicardv.R;

public class RecorderFragment_ViewBinding implements Unbinder {
    private RecorderFragment target;

    private View rightLayoutView;

    @UiThread
    public RecorderFragment_ViewBinding(final RecorderFragment target, View source) {
        this.target = target;

        View view;
        target.enterRecorderTv = Utils.findRequiredViewAsType(source, R.id.tv_enter_recorder, "field 'enterRecorderTv'", TextView.class);
        // layout_right is looked up once and used both for the rightLayout field and for the click
        // that calls toSetting.
        view = Utils.findRequiredView(source, R.id.layout_right, "field 'rightLayout' and method 'toSetting'");
        target.rightLayout = Utils.castView(view, R.id.layout_right, "field 'rightLayout'", LinearLayout.class);
        rightLayoutView = view;
        // The debouncing listener filters out rapid repeat clicks before toSetting runs.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.toSetting();
            }
        });
        target.connectWifiNameTv = Utils.findRequiredViewAsType(source, R.id.tv_connect_wifi_name, "field 'connectWifiNameTv'", TextView.class);
        target.connectedStateIv = Utils.findRequiredViewAsType(source, R.id.iv_connected_state, "field 'connectedStateIv'", ImageView.class);
        target.titleTv = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'titleTv'", TextView.class);
        target.rightIv = Utils.findRequiredViewAsType(source, R.id.tv_right_image, "field 'rightIv'", ImageView.class);
        target.progressTv = Utils.findRequiredViewAsType(source, R.id.tv_progress, "field 'progressTv'", TextView.class);
        target.bigProductImageTv = Utils.findRequiredViewAsType(source, R.id.tv_big_product_image, "field 'bigProductImageTv'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        RecorderFragment target = this.target;
        if (target == null) {
            // A second unbind throws, because the first one cleared target.
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;

        target.enterRecorderTv = null;
        target.rightLayout = null;
        target.connectWifiNameTv = null;
        target.connectedStateIv = null;
        target.titleTv = null;
        target.rightIv = null;
        target.progressTv = null;
        target.bigProductImageTv = null;

        // Removing the listener means the view no longer refers to the fragment through the
        // anonymous click listener.
        rightLayoutView.setOnClickListener(null);
        rightLayoutView = null;
    }
}
