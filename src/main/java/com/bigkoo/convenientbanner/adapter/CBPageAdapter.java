/*
 * Pages a list through a ViewPager, looping by reporting 300 times the real count as virtual pages
 * and mapping each page back with toRealPosition. instantiateItem builds a fresh view through the
 * holder creator for every page, and destroyItem removes it. finishUpdate pulls the pager off the
 * outermost virtual pages using the CBLoopViewPager given to setViewPager.
 */
package com.bigkoo.convenientbanner.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bigkoo.convenientbanner.R;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.view.CBLoopViewPager;

import java.util.List;

/**
 * PagerAdapter
 *
 */
public class CBPageAdapter<T> extends PagerAdapter {

    /**
     * When looping is on, the pager shows many copies of the real items.
     */
    private boolean canLoop = true;
    protected CBViewHolderCreator holderCreator;
    protected List<T> datas;
    private CBLoopViewPager viewPager;

    /**
     * Keeps the given list itself, not a copy, so later changes to it are seen by getRealCount and
     * getView.
     */
    public CBPageAdapter(CBViewHolderCreator holderCreator, List<T> datas) {
        this.holderCreator = holderCreator;
        this.datas = datas;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Views are removed, never recycled.
        container.removeView((View) object);
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        // On reaching the first or last virtual page, the pager jumps without animation to the
        // item it reports, so swiping never hits an edge. viewPager must be set through
        // setViewPager() before this runs.
        int position = viewPager.getCurrentItem();
        // Only the two edge pages trigger a jump: with 4 items and looping, page 0 or page 1199
        // moves to what getFristItem or getLastItem returns.
        if (position == 0) {
            position = viewPager.getFristItem();
        } else if (position == getCount() - 1) {
            position = viewPager.getLastItem();
        }
        try {
            // An IllegalStateException from the jump is ignored, leaving the pager on its current
            // page.
            viewPager.setCurrentItem(position, false);
        } catch (IllegalStateException ignored) {
        }
    }

    /**
     * For example, 4 real items with looping give 1200 pages.
     */
    @Override
    public int getCount() {
        // 为了能够循环,我们需要很大的一个数
        return canLoop ? getRealCount() * 300 : getRealCount();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Passing null makes getView always create a new holder and view; with 4 items, page 7
        // shows item 3.
        View view = getView(toRealPosition(position), null, container);
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    /**
     * 获取真实的Count
     */
    public int getRealCount() {
        // Null data counts as 0, so getCount is 0 too.
        return datas == null ? 0 : datas.size();
    }

    /**
     * 获取显示View
     */
    public View getView(int position, View view, ViewGroup container) {
        final Holder holder;
        if (view == null) {
            holder = (Holder) holderCreator.createHolder();
            view = holder.createView(container.getContext());
            view.setTag(R.id.cb_item_tag, holder);
        } else {
            holder = (Holder) view.getTag(R.id.cb_item_tag);
        }
        // With no data the view is returned without UpdateUI; position must be a real index for
        // datas.get.
        if (this.datas == null || this.datas.isEmpty()) return view;
        holder.UpdateUI(container.getContext(), position, this.datas.get(position));

        return view;
    }

    public void setCanLoop(boolean canLoop) {
        // Changing this changes getCount at once, and with it which pages finishUpdate treats as
        // edges.
        this.canLoop = canLoop;
    }

    public void setViewPager(CBLoopViewPager viewPager) {
        this.viewPager = viewPager;
    }

    /**
     * 将ViewPager的ITEM 转成 RealPosition
     */
    public int toRealPosition(int position) {
        int realCount = getRealCount();
        if (realCount == 0) {
            return 0;
        }
        // For example, virtual page 1205 with 4 items maps to real item 1. Empty data maps every
        // page to 0.
        return position % realCount;
    }
}
