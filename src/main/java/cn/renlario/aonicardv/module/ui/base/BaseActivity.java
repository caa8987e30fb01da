/*
 * Base for the app's activities. attachBaseContext applies the locale stored under "app_lanuage"
 * (default "zh") before any resource is read. onCreate pushes the activity onto ActivityStack,
 * binds ButterKnife, styles the status and navigation bars, then calls initView, initListener and
 * initData in that order. Binding happens inside onCreate, so subclasses that use ButterKnife
 * fields must call setContentView before super.onCreate. dispatchTouchEvent hides the soft
 * keyboard when a press lands outside the focused EditText, and onDestroy releases the binding and
 * removes the activity from ActivityStack.
 */
package cn.renlario.aonicardv.module.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.renlario.aonicardv.util.ActivityStack;
import cn.renlario.aonicardv.util.LocaleUtil;
import cn.renlario.aonicardv.util.Logger;
import cn.renlario.aonicardv.util.PrefsUtil;
import cn.renlario.aonicardv.util.StatusBarUtils;

/**
 * 给所有Activity规定统一的入口
 */
public abstract class BaseActivity extends FragmentActivity {

    /**
     * Uses the runtime subclass's simple name, so each activity logs under its own tag.
     */
    protected final String tag = this.getClass().getSimpleName();
    /**
     * Created during construction, so the no-argument Handler binds to the Looper of the thread
     * that creates the activity.
     */
    protected Handler handler = new Handler();

    protected Unbinder unbinder;

    /**
     * 初始化视图
     */
    public abstract void initView();

    /**
     * 初始化监听
     */
    public abstract void initListener();

    /**
     * 初始化数据
     */
    public abstract void initData();

    @Override
    protected void attachBaseContext(Context newBase) {
        String strLocale = PrefsUtil.getString("app_lanuage", "zh");
        Logger.logError(tag, "--------locale----1-------:" + strLocale);
        // The wrapped context replaces newBase before super sees it, so every resource lookup in
        // the activity uses the stored locale.
        super.attachBaseContext(LocaleUtil.wrapContextWithLocale(newBase, strLocale));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Subclasses that return false from isTouchEnabled get plain default dispatch with no
        // keyboard handling.
        if (!isTouchEnabled()) {
            return super.dispatchTouchEvent(ev);
        }

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // 获取当前被聚焦的View
            View view = this.getCurrentFocus();
            // 判断用户点击的是否是输入框以外的区域
            if (isTouchOutsideEditText(view, ev)) {
                // view is non-null here because isTouchOutsideEditText returns true only for a
                // focused EditText.
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    // 收起键盘
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
            // The press is still dispatched after the keyboard is hidden, so the touched view
            // receives it as usual.
            return super.dispatchTouchEvent(ev);
        }
        // Other actions follow the usual Activity order: the window's view hierarchy first, then
        // onTouchEvent when nothing consumed the event.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * 返回true时，点击输入框以外的区域会收起键盘；
     * 返回false时，直接按默认方式分发触摸事件
     */
    protected boolean isTouchEnabled(){
        return true;
    }

    /**
     * 判断用户点击的是否是输入框以外的区域
     */
    private boolean isTouchOutsideEditText(View view, MotionEvent event) {
        if (view != null && (view instanceof EditText)) {
            int[] location = {0, 0};
            // 获取当前被聚焦View在窗口中的坐标
            view.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            // Example: an EditText at window position (100, 200) sized 300 by 50 gives right 400
            // and bottom 250, so a press at (150, 220) is inside and returns false, and one at
            // (150, 300) returns true. The comparisons are strict, so a press exactly on an edge
            // counts as outside.
            int bottom = top + view.getHeight();
            int right = left + view.getWidth();

            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        // When no view has focus, or the focused view is not an EditText, the keyboard is never
        // hidden.
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //入栈
        ActivityStack.pushActivity(this);

        //绑定注解
        unbinder = ButterKnife.bind(this);

        StatusBarUtils.setupStatusBar(this);
        StatusBarUtils.setupNavigationBar(this);

        // The three hooks run after binding, so ButterKnife fields are usable in all of them.
        initView();
        initListener();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (unbinder != null) {
            unbinder.unbind();
        }

        ActivityStack.removeActivity(this);
    }
}
