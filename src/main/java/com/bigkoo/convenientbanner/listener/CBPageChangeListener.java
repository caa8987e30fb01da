/*
 * Keeps a row of indicator dots in step with a ViewPager: on page selection the selected dot gets
 * pageIndicatorIds[1] and the rest pageIndicatorIds[0], and every callback is passed on to an
 * optional extra listener.
 */
package com.bigkoo.convenientbanner.listener;

import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

/**
 * Page指示器监听器
 *
 */
public class CBPageChangeListener implements ViewPager.OnPageChangeListener {
    // 自定义监听器
    private ViewPager.OnPageChangeListener onPageChangeListener;
    private ArrayList<ImageView> pointViews;
    private int[] pageIndicatorIds;

    public CBPageChangeListener(ArrayList<ImageView> pointViews, int[] pageIndicatorIds) {
        // Both are held as given, not copied; the size of pointViews sets how many dots are
        // updated.
        this.pointViews = pointViews;
        this.pageIndicatorIds = pageIndicatorIds;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
        // May be replaced or set to null at any time; each callback checks for null before
        // forwarding.
        this.onPageChangeListener = onPageChangeListener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // position indexes the indicator list directly, so it must fall within pointViews.
        // pageIndicatorIds[1] marks the selected dot and pageIndicatorIds[0] the others, so it
        // needs at least two ids.
        for (int i = 0; i < pointViews.size(); i++) {
            pointViews.get(position).setImageResource(pageIndicatorIds[1]);
            // Every other dot is reset, so after the loop only the selected dot shows the selected
            // image.
            if (position != i) {
                pointViews.get(i).setImageResource(pageIndicatorIds[0]);
            }
        }

        // The optional listener is notified after the indicators have been updated.
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageSelected(position);
        }
    }
}
