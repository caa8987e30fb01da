package com.bigkoo.convenientbanner.b;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bigkoo.convenientbanner.R;
import com.bigkoo.convenientbanner.c.b_2;
import com.bigkoo.convenientbanner.view.CBLoopViewPager;

import java.util.List;

/**
 * PagerAdapter
 *
 */
public class a<T> extends PagerAdapter {

    /**
     * When looping is on, the pager shows many copies of the real items.
     */
    private boolean e = true;
    protected com.bigkoo.convenientbanner.c.a d;
    protected List<T> c;
    private CBLoopViewPager f;

    public a(com.bigkoo.convenientbanner.c.a d, List<T> c) {
        this.d = d;
        this.c = c;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        // On reaching the first or last virtual page, the pager jumps without animation to the
        // item it reports, so swiping never hits an edge. f must be set through y() before this
        // runs.
        int position = f.getCurrentItem();
        if (position == 0) {
            position = f.getFristItem();
        } else if (position == getCount() - 1) {
            position = f.getLastItem();
        }
        try {
            f.setCurrentItem(position, false);
        } catch (IllegalStateException ignored) {
        }
    }

    /**
     * For example, 4 real items with looping give 1200 pages.
     */
    @Override
    public int getCount() {
        // 为了能够循环,我们需要很大的一个数
        return e ? v() * 300 : v();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = w(z(position), null, container);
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
    public int v() {
        return c == null ? 0 : c.size();
    }

    /**
     * 获取显示View
     */
    public View w(int position, View view, ViewGroup container) {
        final b_2 holder;
        if (view == null) {
            holder = (b_2) d.a();
            view = holder.a(container.getContext());
            view.setTag(R.id.cb_item_tag, holder);
        } else {
            holder = (b_2) view.getTag(R.id.cb_item_tag);
        }
        if (this.c == null || this.c.isEmpty()) return view;
        holder.b(container.getContext(), position, this.c.get(position));

        return view;
    }

    public void x(boolean canLoop) {
        this.e = canLoop;
    }

    public void y(CBLoopViewPager viewPager) {
        this.f = viewPager;
    }

    /**
     * 将ViewPager的ITEM 转成 RealPosition
     */
    public int z(int position) {
        int realCount = v();
        if (realCount == 0) {
            return 0;
        }
        // For example, virtual page 1205 with 4 items maps to real item 1. Empty data maps every
        // page to 0.
        return position % realCount;
    }
}
