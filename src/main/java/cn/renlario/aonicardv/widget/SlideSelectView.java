/*
 * Draws an outlined frame one item wide in the centre of the view and works out which items are in
 * view when a position is selected. setSelectItem turns the position into a start and end range,
 * starts a Scroller animation by the pixel distance from the previous start, and reports the range
 * to OnThumbnailListener after shifting and clamping it to real item indices. selectedIndex,
 * firstIndex, rightItemCount, visibleCount and itemWidth are shared between these steps.
 */
package cn.renlario.aonicardv.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Scroller;

public class SlideSelectView extends View {
    private Paint paint;
    private Scroller scroller;
    private int leftX, rightX;
    private AutoScrollRecycleView recyclerView;
    private int rightItemCount;
    private int selectedIndex;
    private double itemWidth;
    private OnThumbnailListener thumbnailListener;
    private int visibleCount;
    private int firstIndex;

    public SlideSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The frame is outlined, so the selected item stays visible inside it.
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        scroller = new Scroller(context);
    }

    /**
     * 计算滚动列表的区域
     */
    private int[] computeRange(int selectedPosition, int visibleCount, int itemCount) {
        int[] range = new int[2];
        if (visibleCount % 2 == 0) {
            throw new IllegalArgumentException("visibleItemCount is not an odd number");
        } else {
            int leftCount = visibleCount / 2;
            range[0] = selectedPosition;
            int rightMax = computeLastIndex(itemCount);
            if ((range[0] + leftCount) >= rightMax) {
                range[1] = rightMax - 1;
            } else {
                range[1] = range[0] + visibleCount - 1;
            }
        }
        return range;
    }

    /**
     * 通知当前列表显示的区域
     */
    private void notifyRange(int start, int end) {
        if (thumbnailListener != null) {
            thumbnailListener.onRangeChanged(start, end);
        }
    }

    private void startSmoothScroll(int dx) {
        scroller.abortAnimation();
        // Any running animation stops first and the new one continues from its current x, so a
        // fast second selection does not jump; each scroll lasts 1000 ms.
        scroller.startScroll(scroller.getCurrX(), 0, dx, 0, 1000);
        recyclerView.invalidate();
    }

    /**
     * Side effect: itemCount is stored as rightItemCount. Returns itemCount + visibleCount - 1.
     */
    public int computeLastIndex(int itemCount) {
        this.rightItemCount = itemCount;
        return itemCount + visibleCount - 1;
    }

    public int clampRight(int end) {
        // Turns a range end into an item index. With 5 visible and 20 items, end 7 becomes 5, and
        // end 23 becomes 21, which is clamped to 19.
        int lastIndex = end - visibleCount / 2;
        return lastIndex > rightItemCount - 1 ? rightItemCount - 1 : lastIndex;
    }

    public int clampLeft(int start) {
        // Shifts a range start left by half the visible count and clamps at 0, e.g. with 5
        // visible, start 3 becomes 1 and start 1 becomes 0.
        int leftIndex = start - visibleCount / 2;
        return leftIndex <= 0 ? 0 : leftIndex;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Centres the frame on the view's width with a width of one item; the frame is inset 4px
        // from the top and bottom.
        leftX = (int) (getWidth() / 2 - itemWidth / 2);
        rightX = (int) (getWidth() / 2 + itemWidth / 2);
        canvas.drawRect(leftX, 4, rightX, getHeight() - 4, paint);
    }

    public void setOnScrollSelectListener(OnScrollSelectListener onScrollSelectListener) {

    }

    public void setOnThumbnailListener(OnThumbnailListener onThumbnailListener) {
        this.thumbnailListener = onThumbnailListener;
    }

    /**
     * 设置居中后的右条目个数
     */
    public void setRightItemCount(int rightItemCount) {
        this.rightItemCount = rightItemCount;
    }

    /**
     * 设置滑动到指定的位置
     */
    public void setSelectItem(int position) {
        this.selectedIndex = position;
        int[] range = computeRange(position, visibleCount, rightItemCount);
        int start = range[0];
        int end = range[1];
        // Each index step moves one item width plus 1px, e.g. an item width of 100 and a move from
        // index 2 to 5 scrolls 3 * 100 + 3 = 303px; the result is truncated to int.
        double scrollOffsetX = (start - firstIndex) * itemWidth + (start - firstIndex);
        // Updated before the scroll starts, so the next call measures its distance from this
        // start.
        firstIndex = start;
        startSmoothScroll((int) scrollOffsetX);
        notifyRange(clampLeft(start), clampRight(end));
    }

    /**
     * 获取缩略图的回调
     */
    public interface OnThumbnailListener {

        void onRangeChanged(int left, int right);
    }

    /**
     * 设置选中的回调
     */
    public interface OnScrollSelectListener {

    }
}
