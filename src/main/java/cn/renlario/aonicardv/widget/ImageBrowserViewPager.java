/*
 * A ViewPager subclass with no added behavior and only the constructor used when inflating from
 * XML.
 */
package cn.renlario.aonicardv.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * 图片浏览的ViewPager
 */
public class ImageBrowserViewPager extends ViewPager {
    public ImageBrowserViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
