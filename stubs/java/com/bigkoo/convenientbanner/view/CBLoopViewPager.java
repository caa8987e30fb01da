// Stand-in for ConvenientBanner's CBLoopViewPager (no registry here serves ConvenientBanner
// 2.0.x): a ViewPager over the banner's CBPageAdapter that can loop, can refuse manual
// paging, and tells its outer page listener real positions rather than virtual pages.
package com.bigkoo.convenientbanner.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.bigkoo.convenientbanner.adapter.CBPageAdapter;

public class CBLoopViewPager extends ViewPager {

    private OnPageChangeListener outerPageChangeListener;
    private CBPageAdapter<?> adapter;
    private boolean canScroll = true;
    private boolean canLoop = true;
    private int previousPosition = -1;

    private final OnPageChangeListener pageChangeListener = new OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (outerPageChangeListener != null) {
                outerPageChangeListener.onPageScrolled(adapter.toRealPosition(position), positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            int realPosition = adapter.toRealPosition(position);
            if (previousPosition != realPosition) {
                previousPosition = realPosition;
                if (outerPageChangeListener != null) {
                    outerPageChangeListener.onPageSelected(realPosition);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (outerPageChangeListener != null) {
                outerPageChangeListener.onPageScrollStateChanged(state);
            }
        }
    };

    public CBLoopViewPager(Context context) {
        super(context);
        addOnPageChangeListener(pageChangeListener);
    }

    public CBLoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(pageChangeListener);
    }

    /** Sets the adapter and shows its first real item. */
    public void setAdapter(CBPageAdapter<?> adapter, boolean canLoop) {
        this.adapter = adapter;
        this.canLoop = canLoop;
        adapter.setCanLoop(canLoop);
        adapter.setViewPager(this);
        previousPosition = -1;
        super.setAdapter(adapter);
        setCurrentItem(getFristItem(), false);
    }

    /** The virtual page that shows real item 0: one full round in when looping. */
    public int getFristItem() {
        return canLoop ? adapter.getRealCount() : 0;
    }

    public int getLastItem() {
        return adapter.getRealCount() - 1;
    }

    /** The real position shown now; 0 before an adapter is set. */
    public int getRealItem() {
        return adapter != null ? adapter.toRealPosition(getCurrentItem()) : 0;
    }

    public void setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
        if (adapter == null) {
            return;
        }
        int realItem = getRealItem();
        adapter.setCanLoop(canLoop);
        adapter.notifyDataSetChanged();
        setCurrentItem(canLoop ? getFristItem() + realItem : realItem, false);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    /** The listener hears real positions. */
    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        outerPageChangeListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return canScroll && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return canScroll && super.onInterceptTouchEvent(ev);
    }
}
