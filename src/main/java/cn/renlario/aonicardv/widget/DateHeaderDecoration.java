/*
 * Draws a white 30dp header strip, with a date icon and a date label, above the first item of each
 * date group in a RecyclerView. Each DateItem gives the adapter position where a group starts and
 * the label text. getItemOffsets reserves the header height above that position and the next two
 * positions, while onDraw paints the strip only above the starting item itself. The list is kept
 * by reference, so changes made by the caller appear on the next layout and draw pass.
 */
package cn.renlario.aonicardv.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cn.renlario.aonicardv.R;

import java.util.List;

public class DateHeaderDecoration extends RecyclerView.ItemDecoration {

    private Paint paint;
    private List<DateItem> items;
    /**
     * Reused on every label draw so no new Rect is allocated during drawing.
     */
    private Rect textBounds;

    public DateHeaderDecoration(List<DateItem> items) {
        this.items = items;
        initPaint();
    }

    /**
     * Draws the icon 20px right of left and the text 20px right of the icon's right edge, so with
     * an icon 48px wide the text starts at left + 88. Both are vertically centred on top + height
     * / 2.
     */
    private void drawDateLabel(Canvas canvas, int index, int left, float top, float height, RecyclerView parent) {
        //如果存储的数据的个数为0直接return
        if (items.size() == 0) {
            return;
        }
        // 16sp becomes pixels through the display metrics, e.g. 32px when the scaled density is 2.
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, parent.getContext().getResources().getDisplayMetrics());
        // Cleared first so stale bounds from an earlier label cannot affect the text placement.
        textBounds.set(0, 0, 0, 0);
        paint.setColor(Color.BLACK);
        paint.setTextSize(textSize);
        paint.getTextBounds(items.get(index).text, 0, items.get(index).text.length(), textBounds);
        //绘制日期图标
        Bitmap bitmap = BitmapFactory.decodeResource(parent.getResources(), R.mipmap.icon_date);
        float centerY = top + height / 2f;
        canvas.drawBitmap(bitmap, left + 20, centerY - bitmap.getHeight() / 2, paint);
        // The baseline sits half the measured text height below the centre line, which roughly
        // centres the glyphs vertically in the strip.
        canvas.drawText(items.get(index).text, 0, items.get(index).text.length(), left + bitmap.getWidth() + 40, centerY + textBounds.height() / 2, paint);
    }

    private void initPaint() {
        paint = new Paint();
        textBounds = new Rect();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        //获取到当前item的位置
        int position = parent.getChildAdapterPosition(view);
        //定义标题区域高度:30dp
        float headerHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, parent.getContext().getResources().getDisplayMetrics());
        for (int i = 0; i < items.size(); i++) {
            // For a group starting at position 10, positions 10, 11 and 12 each get the top
            // offset; every other item keeps the zero offset from super.
            if (position == items.get(i).position || position == (items.get(i).position + 1) || position == (items.get(i).position + 2)) {
                //该item位于某个分组起始的三个位置之一时，在其上方空出标题区域
                outRect.set(0, (int) headerHeight, 0, 0);
                return;
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (items == null){
            return;
        }
        // The outer loop covers groups and the inner loop covers attached children, so a group
        // whose starting item is scrolled off screen gets no header.
        for (int j = 0; j < items.size(); j++) {
            for (int i = 0; i < parent.getChildCount(); i++) {
                View view = parent.getChildAt(i);
                int position = parent.getChildLayoutPosition(view);
                if (position == items.get(j).position) {
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                    float headerHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, parent.getContext().getResources().getDisplayMetrics());
                    //绘制表头
                    paint.setColor(Color.WHITE);
                    // The strip spans the parent's full width and ends at the item's top plus its
                    // top margin, which fills the space reserved by getItemOffsets.
                    canvas.drawRect(parent.getLeft(), view.getTop() + params.topMargin - headerHeight, parent.getRight(), view.getTop() + params.topMargin, paint);
                    drawDateLabel(canvas, j, parent.getLeft(), view.getTop() + params.topMargin - headerHeight, headerHeight, parent);
                    // Each group's starting position matches at most one child, so the search for
                    // this group stops at the first match.
                    break;
                }
            }
        }
    }

    public static class DateItem {
        public int position;
        public String text;
        /**
         * Stored for callers; this decoration never reads it.
         */
        public int itemCount;

        public DateItem(int pos, String text, int itemCount) {
            this.position = pos;
            this.text = text;
            this.itemCount = itemCount;
        }
    }
}
