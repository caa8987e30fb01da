/*
 * A ViewPager whose swipe interception can be switched off with setScroll, leaving touches to the
 * page content.
 */
package cn.renlario.aonicardv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class ControlSlideViewPager extends ViewPager {
    public ControlSlideViewPager(Context context) {
        super(context);
    }

    public ControlSlideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private Boolean scrollEnabled = true;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // 禁止滑动时不拦截事件，交给子View处理
        if (scrollEnabled) {
            return super.onInterceptTouchEvent(event);
        }
        // Returning false leaves the gesture to the child views, so no page swipe starts while
        // scrolling is disabled.
        return false;
    }

    /**
     * Checked on the next intercept; onTouchEvent is not gated, so a drag the pager already owns
     * goes on.
     */
    public void setScroll(boolean scrollEnabled) {
        synchronized (this.scrollEnabled) {
            this.scrollEnabled = scrollEnabled;
        }
    }
}
