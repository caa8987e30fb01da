/*
 * Connects WifiSettingActivity's annotated fields and click handlers to views found under the
 * given source view, and undoes both in unbind. The constructor looks up each id, casts the view
 * to the field's type and assigns it. The submit and back views also get click listeners that call
 * ok and back, and both are kept so unbind can remove those listeners after clearing the fields.
 */
package cn.renlario.aonicardv.module.ui.recorder;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.renlario.aonicardv.R;

public class WifiSettingActivity_ViewBinding implements Unbinder {
    private WifiSettingActivity target;

    private View backView;
    private View submitOkView;

    @UiThread
    public WifiSettingActivity_ViewBinding(final WifiSettingActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws, naming the field, if the id is missing or the view has
        // another type.
        target.titleTv = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'titleTv'", TextView.class);
        target.wifiSsidEdit = Utils.findRequiredViewAsType(source, R.id.tv_wifi_ssd, "field 'wifiSsidEdit'", EditText.class);
        target.wifiPasswordAgainEdit = Utils.findRequiredViewAsType(source, R.id.edit_wifi_password_again, "field 'wifiPasswordAgainEdit'", EditText.class);
        target.mLlWifiPasswordAgain = Utils.findRequiredViewAsType(source, R.id.ll_wifi_password_again, "field 'mLlWifiPasswordAgain'", LinearLayout.class);
        target.wifiPasswordEdit = Utils.findRequiredViewAsType(source, R.id.edit_wifi_password, "field 'wifiPasswordEdit'", EditText.class);
        view = Utils.findRequiredView(source, R.id.tv_submit_ok, "field 'submitTv' and method 'ok'");
        target.submitTv = Utils.castView(view, R.id.tv_submit_ok, "field 'submitTv'", TextView.class);
        submitOkView = view;
        // DebouncingOnClickListener drops further clicks that come in quick succession, so ok runs
        // once per tap.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.ok();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_back, "method 'back'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.back();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        WifiSettingActivity target = this.target;
        // target is cleared first, so a second unbind throws instead of clearing again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.titleTv = null;
        target.wifiSsidEdit = null;
        target.wifiPasswordAgainEdit = null;
        target.mLlWifiPasswordAgain = null;
        target.wifiPasswordEdit = null;
        target.submitTv = null;

        // Removing the listeners means the views no longer reference the activity through them.
        submitOkView.setOnClickListener(null);
        submitOkView = null;
        backView.setOnClickListener(null);
        backView = null;
    }
}
