/*
 * Connects RecorderSettingActivity to its layout for ButterKnife. The constructor finds each
 * required view in source, casts it into the activity's fields, and sets debounced click listeners
 * on the four tab rows and the back view. Those listeners call switchSystemSetting,
 * switchCarSetting, switchWifiSetting, switchRecorderMsg and back. unbind clears the same fields
 * and removes those listeners, and may be called only once.
 */
package cn.renlario.aonicardv.module.ui.recorder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.renlario.aonicardv.R;

public class RecorderSettingActivity_ViewBinding implements Unbinder {
    /**
     * Non-null while the bindings are live; unbind clears it and uses it to detect a second call.
     */
    private RecorderSettingActivity activity;

    /**
     * The click targets are kept here so unbind can detach their listeners after clearing the
     * activity's fields.
     */
    private View systemSettingClickView;
    private View carSettingClickView;
    private View wifiSettingClickView;
    private View recorderSettingClickView;
    private View backView;

    @UiThread
    public RecorderSettingActivity_ViewBinding(RecorderSettingActivity target, View source) {
        this.activity = target;
        // findRequiredViewAsType throws with the quoted description when the id is missing or the
        // view has another type, so a layout change shows up at bind time.
        target.titleTv= Utils.findRequiredViewAsType(source,
                R.id.tv_title, "field 'titleTv'", TextView.class);
        target.recorderSettingRv = Utils.findRequiredViewAsType(source,
                R.id.rv_recorder_setting, "field 'recorderSettingRv'", RecyclerView.class);
        View view;
        // Each tab row is looked up once and used both as the activity's field and as the click
        // target.
        view = Utils.findRequiredView(source, R.id.rl_system_setting, "field 'systemSettingLl' and method 'switchSystemSetting'");
        target.systemSettingLl = Utils.castView(view, R.id.rl_system_setting, "field 'systemSettingLl'", LinearLayout.class);
        systemSettingClickView = view;
        // The debouncing listener drops a second click that comes in quick succession, so a double
        // tap runs switchSystemSetting once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.switchSystemSetting();
            }
        });
        target.systemSettingRb = Utils.findRequiredViewAsType(source, R.id.rb_system_setting, "field 'systemSettingRb'", RadioButton.class);
        target.systemSettingTv = Utils.findRequiredViewAsType(source, R.id.tv_system_setting, "field 'systemSettingTv'", TextView.class);
        view = Utils.findRequiredView(source, R.id.rl_car_setting, "field 'carSettingLl' and method 'switchCarSetting'");
        target.carSettingLl = Utils.castView(view, R.id.rl_car_setting, "field 'carSettingLl'", LinearLayout.class);
        carSettingClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.switchCarSetting();
            }
        });
        target.carSettingRb = Utils.findRequiredViewAsType(source, R.id.rb_car_setting, "field 'carSettingRb'", RadioButton.class);
        target.carSettingTv = Utils.findRequiredViewAsType(source, R.id.tv_car_setting, "field 'carSettingTv'", TextView.class);
        view = Utils.findRequiredView(source, R.id.rl_wifi_setting, "field 'wifiSettingLl' and method 'switchWifiSetting'");
        target.wifiSettingLl = Utils.castView(view, R.id.rl_wifi_setting, "field 'wifiSettingLl'", LinearLayout.class);
        wifiSettingClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.switchWifiSetting();
            }
        });
        target.wifiSettingRb = Utils.findRequiredViewAsType(source, R.id.rb_wifi_setting, "field 'wifiSettingRb'", RadioButton.class);
        target.wifiSettingTv = Utils.findRequiredViewAsType(source, R.id.tv_wifi_setting, "field 'wifiSettingTv'", TextView.class);
        view = Utils.findRequiredView(source, R.id.rl_recorder_setting, "field 'recorderSettingLl' and method 'switchRecorderMsg'");
        target.recorderSettingLl = Utils.castView(view, R.id.rl_recorder_setting, "field 'recorderSettingLl'", LinearLayout.class);
        recorderSettingClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.switchRecorderMsg();
            }
        });
        target.recorderSettingRb = Utils.findRequiredViewAsType(source, R.id.rb_recorder_setting, "field 'recorderSettingRb'", RadioButton.class);
        target.recorderSettingTv = Utils.findRequiredViewAsType(source, R.id.tv_recorder_setting, "field 'recorderSettingTv'", TextView.class);
        // The back view gets only a listener; no activity field holds it.
        view = Utils.findRequiredView(source, R.id.tv_back, "method 'back'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.back();
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        RecorderSettingActivity target = activity;
        // A second unbind fails with this message instead of running on null fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared first so that a later call hits the guard above.
        activity = null;

        target.titleTv = null;
        target.recorderSettingRv = null;
        target.systemSettingLl = null;
        target.systemSettingRb = null;
        target.systemSettingTv = null;
        target.carSettingLl = null;
        target.carSettingRb = null;
        target.carSettingTv = null;
        target.wifiSettingLl = null;
        target.wifiSettingRb = null;
        target.wifiSettingTv = null;
        target.recorderSettingLl = null;
        target.recorderSettingRb = null;
        target.recorderSettingTv = null;

        // Removing the listeners leaves the views holding no reference to the unbound activity
        // through the click callbacks.
        systemSettingClickView.setOnClickListener(null);
        systemSettingClickView = null;
        carSettingClickView.setOnClickListener(null);
        carSettingClickView = null;
        wifiSettingClickView.setOnClickListener(null);
        wifiSettingClickView = null;
        recorderSettingClickView.setOnClickListener(null);
        recorderSettingClickView = null;
        backView.setOnClickListener(null);
        backView = null;
    }
}
