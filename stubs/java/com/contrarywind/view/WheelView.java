// Stand-in for WheelView's com.contrarywind.view.WheelView (no registry here serves
// Android-PickerView / WheelView): a wheel over a range of numbers. It draws the current number
// in the middle row between two dividers with its neighbours above and below, follows a vertical
// drag item by item, and on release moves on by the fling's speed; when it comes to rest on
// another item it tells its OnItemSelectedListener. setCurrentItem moves it without telling.
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import com.contrarywind.listener.OnItemSelectedListener;

import java.util.Locale;

public class WheelView extends View {

    private static final int VISIBLE_ROWS = 5;
    /** How far a fling carries on after release, in seconds of its speed. */
    private static final float FLING_SECONDS = 0.2f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int rowHeight;
    private OnItemSelectedListener onItemSelectedListener;
    private int min;
    private int max;
    private int currentItem;
    private float dragOffset;
    private float lastY;
    private int itemAtDown;
    private VelocityTracker velocityTracker;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
        rowHeight = (int) (paint.getTextSize() * 2);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    /** Shows the numbers min..max, keeping the current number if it is still within them. */
    public void setRange(int min, int max) {
        // Android-PickerView's WheelView has no setRange or getCurrentValue. It takes its items
        // from a WheelAdapter given to setAdapter.
        int value = getCurrentValue();
        this.min = min;
        this.max = max;
        currentItem = Math.max(min, Math.min(max, value)) - min;
        invalidate();
    }

    public void setCurrentItem(int index) {
        currentItem = Math.max(0, Math.min(max - min, index));
        dragOffset = 0;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** The number shown in the middle row. */
    public int getCurrentValue() {
        return min + currentItem;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) paint.measureText("0000") + getPaddingLeft() + getPaddingRight();
        int height = rowHeight * VISIBLE_ROWS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(0, centerY - rowHeight / 2f, getWidth(), centerY - rowHeight / 2f, paint);
        canvas.drawLine(0, centerY + rowHeight / 2f, getWidth(), centerY + rowHeight / 2f, paint);
        float baseline = (paint.descent() + paint.ascent()) / 2f;
        for (int row = -VISIBLE_ROWS / 2 - 1; row <= VISIBLE_ROWS / 2 + 1; row++) {
            int index = currentItem + row;
            if (index < 0 || index > max - min) {
                continue;
            }
            float y = centerY + row * rowHeight + dragOffset;
            paint.setColor(row == 0 ? Color.BLACK : Color.GRAY);
            canvas.drawText(String.format(Locale.US, "%02d", min + index), centerX, y - baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                itemAtDown = currentItem;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                dragOffset += event.getY() - lastY;
                lastY = event.getY();
                // Dragging down brings the earlier numbers into the middle row.
                while (dragOffset > rowHeight / 2f && currentItem > 0) {
                    currentItem--;
                    dragOffset -= rowHeight;
                }
                while (dragOffset < -rowHeight / 2f && currentItem < max - min) {
                    currentItem++;
                    dragOffset += rowHeight;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                int flingRows = Math.round(-velocityTracker.getYVelocity() * FLING_SECONDS / rowHeight);
                velocityTracker.recycle();
                velocityTracker = null;
                setCurrentItem(currentItem + flingRows);
                if (currentItem != itemAtDown && onItemSelectedListener != null) {
                    onItemSelectedListener.onItemSelected(currentItem);
                }
                break;
        }
        return true;
    }
}
