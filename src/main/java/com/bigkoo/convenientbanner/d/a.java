package com.bigkoo.convenientbanner.d;

import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

/**
 * Page指示器监听器
 *
 */
public class a implements ViewPager.OnPageChangeListener {
    // 自定义监听器
    private ViewPager.OnPageChangeListener d;
    private ArrayList<ImageView> b;
    private int[] c;

    public a(ArrayList<ImageView> indicators, int[] imageResIds) {
        this.b = indicators;
        this.c = imageResIds;
    }

    public void a(ViewPager.OnPageChangeListener pageChangeListener) {
        this.d = pageChangeListener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (d != null) {
            d.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (d != null) {
            d.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // position indexes the indicator list directly, so it must fall within b. c[1] marks the
        // selected dot and c[0] the others, so c needs at least two ids.
        for (int i = 0; i < b.size(); i++) {
            b.get(position).setImageResource(c[1]);
            if (position != i) {
                b.get(i).setImageResource(c[0]);
            }
        }

        // The optional listener is notified after the indicators have been updated.
        if (d != null) {
            d.onPageSelected(position);
        }
    }
}
