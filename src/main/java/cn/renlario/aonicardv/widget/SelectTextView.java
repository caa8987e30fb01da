/*
 * TextView that draws a 10px stroked rectangle along its edges, on top of the text, while its own
 * selected flag is true; the stroke colour can be changed.
 */
package cn.renlario.aonicardv.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class SelectTextView extends AppCompatTextView {

    private Paint paint;
    /**
     * A separate flag; the overridden setSelected does not call super, so View.isSelected() and
     * state-based drawables do not follow this value.
     */
    private boolean selected;

    public SelectTextView(Context context) {
        this(context, null);
    }

    public SelectTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    /**
     * 初始化画笔
     */
    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFF33BBFF);
        // The stroke is centred on the rectangle's edges at the view bounds, so about 5px of the
        // 10px lies inside the view and the rest is clipped.
        paint.setStrokeWidth(10);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (selected) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        }
    }

    /**
     * 设置选中状态
     */
    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        // invalidate makes onDraw run again, adding or removing the frame.
        invalidate();
    }

    /**
     * 设置选中状态颜色
     */
    public void setSelectedColor(int selectedColor) {
        // No invalidate here, so the new colour appears on the next redraw, e.g. after the next
        // setSelected call.
        paint.setColor(selectedColor);
    }
}
