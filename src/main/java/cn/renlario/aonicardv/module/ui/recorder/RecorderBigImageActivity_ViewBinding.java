/*
 * ButterKnife binding that finds the exit row, title text and view pager in the source view and
 * assigns them to the activity's fields, forwarding clicks on the exit row to back() through a
 * debouncing listener. Calling unbind clears those references and the listener, and a second call
 * throws.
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
import cn.renlario.aonicardv.widget.ImageBrowserViewPager;

public class RecorderBigImageActivity_ViewBinding implements Unbinder {
    private RecorderBigImageActivity target;

    private View llExitView;

    @UiThread
    public RecorderBigImageActivity_ViewBinding(final RecorderBigImageActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws when the id is absent from the layout, naming the field and
        // method in its message.
        view = Utils.findRequiredView(source, R.id.ll_exit, "field 'llExit' and method 'back'");
        target.llExit = Utils.castView(view, R.id.ll_exit, "field 'llExit'", LinearLayout.class);
        // Kept so unbind can detach the click listener after the activity's field is cleared.
        llExitView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.back();
            }
        });
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title_name, "field 'tvTitle'", TextView.class);
        target.mVp = Utils.findRequiredViewAsType(source, R.id.vp, "field 'mVp'", ImageBrowserViewPager.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        RecorderBigImageActivity target = this.target;
        // A null target marks bindings already cleared, which makes a repeated unbind fail loudly.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.llExit = null;
        target.tvTitle = null;
        target.mVp = null;

        llExitView.setOnClickListener(null);
        llExitView = null;
    }
}
