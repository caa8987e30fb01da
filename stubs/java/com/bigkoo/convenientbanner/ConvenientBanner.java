// Stand-in for ConvenientBanner 2.0.x (com.bigkoo.convenientbanner.ConvenientBanner; no registry
// here serves it), with the members the app calls. A CBLoopViewPager pages through the holders'
// views (looping when canLoop), with a row of indicator dots over its bottom edge that follows the
// page (CBPageChangeListener).
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.bigkoo.convenientbanner.adapter.CBPageAdapter;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.CBPageChangeListener;
import com.bigkoo.convenientbanner.view.CBLoopViewPager;

import java.util.ArrayList;
import java.util.List;

public class ConvenientBanner<T> extends RelativeLayout {

    public enum PageIndicatorAlign {
        ALIGN_PARENT_LEFT, ALIGN_PARENT_RIGHT, CENTER_HORIZONTAL
    }

    private final CBLoopViewPager viewPager;
    private final LinearLayout pointsLayout;
    private final ArrayList<ImageView> pointViews = new ArrayList<>();
    private List<T> datas;
    private int[] pageIndicatorIds;
    private CBPageChangeListener pageChangeListener;
    private ViewPager.OnPageChangeListener onPageChangeListener;
    private boolean canLoop = true;

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        // The attributes reach only RelativeLayout; the library's own banner attributes, such as
        // canLoop, are not read from XML in this stub, so looping stays on until setCanLoop is
        // called.
        super(context, attrs);
        viewPager = new CBLoopViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pointsLayout = new LinearLayout(context);
        pointsLayout.setOrientation(LinearLayout.HORIZONTAL);
        int margin = (int) (10 * getResources().getDisplayMetrics().density);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(CENTER_HORIZONTAL);
        params.setMargins(margin, margin, margin, margin);
        addView(pointsLayout, params);
    }

    /** One page per item, each drawn by a holder from the creator. */
    public void setPages(CBViewHolderCreator<?> holderCreator, List<T> datas) {
        this.datas = datas;
        viewPager.setAdapter(new CBPageAdapter<T>(holderCreator, datas), canLoop);
        if (pageIndicatorIds != null) {
            setPageIndicator(pageIndicatorIds);
        }
    }

    public void setPointViewVisible(boolean visible) {
        pointsLayout.setVisibility(visible ? VISIBLE : GONE);
    }

    /** One dot per item, ids[1] for the page shown and ids[0] for the others. */
    public void setPageIndicator(int[] ids) {
        pointsLayout.removeAllViews();
        pointViews.clear();
        pageIndicatorIds = ids;
        if (datas == null) {
            return;
        }
        int padding = (int) (4 * getResources().getDisplayMetrics().density);
        for (int n = 0; n < datas.size(); n++) {
            ImageView pointView = new ImageView(getContext());
            pointView.setPadding(padding, 0, padding, 0);
            pointView.setImageResource(pointViews.isEmpty() ? ids[1] : ids[0]);
            pointViews.add(pointView);
            pointsLayout.addView(pointView);
        }
        pageChangeListener = new CBPageChangeListener(pointViews, ids);
        viewPager.setOnPageChangeListener(pageChangeListener);
        pageChangeListener.onPageSelected(viewPager.getRealItem());
        if (onPageChangeListener != null) {
            pageChangeListener.setOnPageChangeListener(onPageChangeListener);
        }
    }

    public void setPageIndicatorAlign(PageIndicatorAlign align) {
        LayoutParams params = (LayoutParams) pointsLayout.getLayoutParams();
        params.addRule(ALIGN_PARENT_LEFT, align == PageIndicatorAlign.ALIGN_PARENT_LEFT ? TRUE : 0);
        params.addRule(ALIGN_PARENT_RIGHT, align == PageIndicatorAlign.ALIGN_PARENT_RIGHT ? TRUE : 0);
        params.addRule(CENTER_HORIZONTAL, align == PageIndicatorAlign.CENTER_HORIZONTAL ? TRUE : 0);
        pointsLayout.setLayoutParams(params);
    }

    /** The listener hears real positions, after the dots have moved. */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        onPageChangeListener = listener;
        if (pageChangeListener != null) {
            pageChangeListener.setOnPageChangeListener(listener);
        } else {
            viewPager.setOnPageChangeListener(listener);
        }
    }

    public void setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
        viewPager.setCanLoop(canLoop);
    }

    /** Whether the user may swipe between pages. */
    public void setManualPageable(boolean manualPageable) {
        viewPager.setCanScroll(manualPageable);
    }
}
