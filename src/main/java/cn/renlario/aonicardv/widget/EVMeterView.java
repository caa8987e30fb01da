/*
 * Draws a square dial made of a 270-degree track, a gradient arc whose length follows the selected
 * label, paired tick marks with labels on both sides, and the selected label in large text.
 * setValues supplies the labels and the starting selection, and it must run before the first draw
 * or touch, because labels and segmentWidths are created there. onDraw recomputes segmentWidths,
 * the vertical gaps between neighbouring ticks on one side. onTouchEvent uses those gaps to turn a
 * touch's height on the left or right side into a label index. A selection animates sweepAngle
 * through the shared animator and is reported to OnSelectListener when the finger lifts.
 */
package cn.renlario.aonicardv.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import androidx.annotation.Nullable;

public class EVMeterView extends View implements ValueAnimator.AnimatorUpdateListener {

    /**
     * Spread evenly, since no positions are given, along the diagonal from (100, 100) to
     * (width-100, height-100) that onDraw sets up.
     */
    private int[] gradientColors = {
            0xFF33BBFF,
            0xFF139CE1,
            0xFF129B22,
            0xFFFFF721,
            0xFFFFB745,
            0xFFFF7A22
    };

    private Paint paint;
    /**
     * 当前滑动到圆弧某个点的角度
     */
    private float sweepAngle;
    /**
     * 圆弧的矩形区域
     */
    private RectF arcRect = new RectF();
    /**
     * 每个刻度边框的文字范围
     */
    private Rect textBounds = new Rect();

    private String[] labels;
    /**
     * Has no target or property; it drives sweepAngle only through onAnimationUpdate.
     */
    ObjectAnimator animator;
    /**
     * Index into labels. The left side holds indices 0 to length/2, counted upward, and the right
     * side holds the rest, counted downward.
     */
    private int selectedIndex;
    /**
     * Built at the first draw with a non-zero sweep, from the size at that time, and reused
     * afterwards.
     */
    private LinearGradient gradient;
    /**
     * 每个刻度块所占的距离
     */
    private float[] segmentWidths;
    private OnSelectListener selectListener;

    public EVMeterView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    /**
     * 判断触点是在圆弧可触摸的区域
     *
     * @param x         触点横坐标
     * @param y         触点纵坐标
     * @param arcRight  右边圆弧横坐标
     * @param arcBottom 底部圆弧纵坐标
     */
    private boolean isInTouchArea(float x, float y, int arcRight, int arcBottom) {
        // Example with width 500 and seven labels: arcRight 400 and arcBottom 355 accept x from
        // 100 to 440 and y from 80 to 355. Touches outside this box leave the selection unchanged.
        if (y >= 80 && y <= arcBottom && x >= 100 && x <= arcRight + 40) return true;
        return false;
    }

    /**
     * 绘制圆弧刻度及其文字
     *
     * @param canvas      画布
     * @param degreeScale 每个刻度块占圆弧的角度
     * @param insideR     刻度线内端圆弧半径
     * @param outsideR    刻度线外端圆弧半径
     * @param centerXorY  圆心的横坐标（横纵相同，因为width = height）
     */
    private void drawScale(Canvas canvas, float degreeScale, int insideR, int outsideR, int centerXorY) {
        // il = insideLeft,ol = outsideLeft,ir = insideRight,or = outsideRight,iy = insideCenterY,oy = outsideCenterY
        float ilx, ily, olx, oly, irx, orx, deg;
        // Angles here start at the lowest left tick, 45 degrees from straight down, and grow
        // clockwise up to the top at 180.
        deg = 45;
        // One pass per tick pair. With 7 labels, degreeScale is 45 and deg visits 45, 90, 135 and
        // 180; the last is the top, where the single middle label is drawn.
        for (int i = 0; i < labels.length / 2 + 1; i++) {
            double radians = Math.toRadians(deg);
            ilx = (float) (centerXorY - Math.sin(radians) * insideR);
            olx = (float) (centerXorY - Math.sin(radians) * outsideR);
            irx = (float) (centerXorY + Math.sin(radians) * insideR);
            orx = (float) (Math.sin(radians) * outsideR + centerXorY);
            double iy, oy;
            // sqrt yields only the magnitude |cos(deg)|·R, so past 90 degrees the sign flips to
            // put the tick above the center.
            if (deg > 90) {
                oy = -Math.sqrt(Math.pow(outsideR, 2) - Math.pow(olx - centerXorY, 2));
                iy = -Math.sqrt(Math.pow(insideR, 2) - Math.pow(ilx - centerXorY, 2));
            } else {
                oy = Math.sqrt(Math.pow(outsideR, 2) - Math.pow(olx - centerXorY, 2));
                iy = Math.sqrt(Math.pow(insideR, 2) - Math.pow(ilx - centerXorY, 2));
            }
            oly = (float) (oy + centerXorY);
            ily = (float) (iy + centerXorY);

            paint.setColor(0xFFFF7A22);
            paint.setStrokeWidth(7);
            paint.setStrokeCap(Paint.Cap.SQUARE);
            //画刻度线外边框
            canvas.drawLine(ilx, ily, olx, oly, paint);
            // The right tick mirrors the left one across the vertical axis and shares its y
            // values.
            canvas.drawLine(irx, ily, orx, oly, paint);

            paint.setColor(Color.BLACK);
            paint.setStrokeWidth(2);
            paint.setStyle(Paint.Style.FILL);
            float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getContext().getResources().getDisplayMetrics());
            paint.setTextSize(textSize);
            // Index i on the left faces index length-1-i on the right.
            if (i != labels.length / 2) {
                canvas.drawText(labels[i], olx - 90, oly - 20, paint);
                canvas.drawText(labels[labels.length - 1 - i], orx + 30, oly - 20, paint);
            } else {
                canvas.drawText(labels[i], olx - 16, oly - 40, paint);
            }
            deg += degreeScale;
        }

        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 36, getContext().getResources().getDisplayMetrics());
        paint.setStrokeWidth(2);
        paint.setColor(0xFF139CE1);
        paint.setTextSize(textSize);
        if (selectedIndex < 0) selectedIndex = 0;
        textBounds.setEmpty();
        String selectedLabel = labels[selectedIndex];
        if ("0".equals(selectedLabel)) {
            selectedLabel = "+0";
        }
        paint.getTextBounds(selectedLabel, 0, selectedLabel.length(), textBounds);
        canvas.drawText(selectedLabel, (getWidth() - 110) / 2 - textBounds.width() / 4,
                (getWidth() - 110) / 2 + textBounds.height(), paint);
    }

    /**
     * Returns the first match, or 0 when the label is absent, so an unknown initLabel selects the
     * first label.
     */
    private int indexOfLabel(String label) {
        int index = 0;
        for (int i = 0; i < labels.length; i++) {
            if (labels[i].equals(label)) {
                index = i;
                break;
            }
        }
        return index;
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFFD9F6FF);
        paint.setStrokeWidth(20);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        animator = new ObjectAnimator();
        // Each selection change animates for 680 ms on an accelerating curve.
        animator.setDuration(680);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addUpdateListener(this);
    }

    /**
     * 计算每个刻度块所占距离
     *
     * @param degreeScale 每个刻度块占圆弧的角度
     * @param deg         圆弧起始点到坐标原点的连线与x轴正半轴所夹的角度
     * @param centerXorY  圆心横纵坐标（横纵相同，因为width = height）
     * @param radius      碰撞边框所在圆的半径
     */
    private void computeSegments(float degreeScale, float deg, int centerXorY, int radius) {
        float preX = 0f;
        for (int i = 0; i < labels.length / 2 + 1; i++) {
            double radians = Math.toRadians(deg);
            // Since y - center is -sin(deg)·radius, x works out to center + |cos(deg)|·radius, the
            // tick's vertical distance from the center, and differences between these values give
            // the vertical gaps. Example with 7 labels and radius 150: the values 106, 0, 106 and
            // 150 (above center) give gaps of 106, 106 and 44. Their sum, 256, is the height from
            // the lowest tick to the top.
            double y = centerXorY - Math.sin(radians) * radius;
            double x = Math.sqrt(Math.pow(radius, 2) - Math.pow((float) y - centerXorY, 2)) + centerXorY;
            float currentX = (float) x;
            if (i != 0) {
                segmentWidths[i - 1] = Math.abs(preX - currentX);
            }

            preX = currentX;
            deg += degreeScale; // 下一个刻度点的角度

        }
    }

    /**
     * 到达指定刻度
     *
     * @param index labels数组的下标
     */
    private void animateTo(int index) {
        // Example with 7 labels: index 4 targets 180 of the track's 270 degrees.
        float toSweepAngle = (270f / (labels.length - 1)) * index;
        // Starts from the current sweepAngle, which may be partway through an earlier animation,
        // so the arc moves on from wherever it is.
        animator.setFloatValues(sweepAngle, toSweepAngle);
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        sweepAngle = (float) animation.getAnimatedValue();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The geometry below uses one value for both center coordinates, so sizes that are not
        // square are rejected.
        if (getWidth() != getHeight()) {
            throw new IllegalArgumentException(" Width and height must be equal ! ");
        }
        // Reset on every frame because drawScale leaves the paint filled, 2 px wide and
        // square-capped.
        paint.setColor(0xFFD9F6FF);
        paint.setStrokeWidth(20);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        arcRect.setEmpty();
        // A 110 px inset on every side gives a track radius of (width - 220) / 2, which is the
        // insideR below.
        arcRect.set(110, 110, getWidth() - 110, getHeight() - 110); //适当内缩距离，否则会画到边界外
        // Android measures angles clockwise from three o'clock, so 135 starts at the lower left
        // and the 270-degree sweep ends at the lower right, leaving the bottom open.
        canvas.drawArc(arcRect, 135, 270, false, paint);

        if (sweepAngle > 0) {
            if (gradient == null) {
                int width = 100, height = 100;
                gradient = new LinearGradient(
                        width, height, getWidth() - width,
                        getHeight() - height, gradientColors, null, Shader.TileMode.CLAMP);
            }
            paint.setShader(gradient);
            canvas.drawArc(arcRect, 135, sweepAngle, false, paint); //起始角度为135度，因为正东方向为水平0度方向
        }
        paint.setStrokeWidth(7);
        // Cleared so the ticks and text are drawn in a flat colour.
        paint.setShader(null);
        float degreeScale = 270f / (labels.length - 1); //全部270度
        // Example: width 500 gives insideR 140, outsideR 150 and center 250, so the ticks span radii
        // 140 to 150.
        int insideR = (getWidth() - 220) / 2;                   //减掉220，半径为内缩边线不碰边框绘制的矩形
        int outsideR = insideR + 10;                 //刻度线外端圆弧半径
        int centerXorY = insideR + 110;                 //圆心横纵坐标
        float deg = 45;                     //圆弧起始点到坐标原点的连线与x轴正半轴所夹的角度

        // Recomputed on every frame so onTouchEvent works with gaps that match the current size.
        computeSegments(degreeScale, deg, centerXorY, outsideR); //计算每个刻度块占的间距
        drawScale(canvas, degreeScale, insideR, outsideR, centerXorY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();

        // ACTION_DOWN and any other action go to the else branch and return true, which keeps the
        // following MOVE and UP events coming.
        if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {

            int segmentsWidthSum = 0;
            for (int i = 0; i < segmentWidths.length; i++) {
                // The sum is an int and is truncated after each addition: gaps of 106.07, 106.07
                // and 43.93 give 255.
                segmentsWidthSum += segmentWidths[i];
            }
            // This sum is the height from the top tick to the lowest one. The top tick sits at y
            // 100 for any width, since centerXorY - outsideR is 110 - 10.
            int touchableHeight = segmentsWidthSum;
            int touchableWidth = getWidth() - 100;

            if (isInTouchArea(event.getX(), event.getY(), touchableWidth, touchableHeight + 100)) {
                float corY; //距离底部的距离
                int index = 0, segmentIndex = 0, preSegmentsWidthSum = 0;
                // 如果触点横坐标在左半圆弧上
                if (event.getX() <= getWidth() / 2) {
                    // On the left, corY is the height above the lowest tick, capped at the total.
                    // Example with gaps 106, 106 and 44 and a sum of 255: y 300 gives corY 55,
                    // which the first gap already covers, so index is 1 and stays 1 because 55 is
                    // past half of 106. y 310 gives corY 45, which rounds down to 0.
                    corY = touchableHeight - event.getY() + 100;
                    corY = (corY > touchableHeight ? touchableHeight : corY);
                    for (int i = 0; i < segmentWidths.length; i++) {
                        preSegmentsWidthSum += segmentWidths[i];
                        if (preSegmentsWidthSum >= corY) {
                            index = i + 1;
                            segmentIndex = i;
                            break;
                        }
                    }
                }
                // 触点横坐标在右半圆弧上
                else {
                    // On the right, corY is the depth below the top tick, and the gaps are walked
                    // from the top down. Example: y 150 gives corY 50, which is reached in the
                    // second gap from the top (43 + 106 = 149). index is 2, rounds down to 1, and
                    // adding length/2 gives 4.
                    corY = event.getY() - 100;
                    corY = (corY > touchableHeight ? touchableHeight : corY);
                    for (int i = segmentWidths.length - 1; i >= 0; i--) {
                        preSegmentsWidthSum += segmentWidths[i];
                        if (preSegmentsWidthSum >= corY) {
                            index = segmentWidths.length - i;
                            segmentIndex = i;
                            break;
                        }
                    }
                }

                // offsetFromEnd is at most 0. This picks the nearer tick: with width 70, sum 70 and
                // corY 20, offsetFromEnd is -50 and 20 < 35, so index drops by one.
                float offsetFromEnd = corY - preSegmentsWidthSum;
                index = offsetFromEnd + segmentWidths[segmentIndex] < segmentWidths[segmentIndex] / 2 ? index - 1 : index;
                if (event.getX() > getWidth() / 2) {
                    // Counting on the right starts at the top tick, which is index length/2, hence
                    // this offset.
                    index += labels.length / 2;
                }
                this.selectedIndex = index;
                animateTo(selectedIndex);
            }
            // Fires on every UP with a listener set, even outside the touch area, passing the last
            // selected index.
            if (selectListener != null && event.getAction() == MotionEvent.ACTION_UP) {
                selectListener.onSelect(selectedIndex);
            }
        } else {
            return true;
        }

        //保证能响应action_move和action_up事件
        return true;
    }

    public void setOnSelectListener(OnSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * Must be called before the view is drawn or touched. It animates the arc from its current
     * angle to the initial label.
     */
    public void setValues(String[] labels, String initLabel) {
        this.labels = labels;
        int initSelectedIndex = indexOfLabel(initLabel);
        this.selectedIndex = initSelectedIndex;
        // Filled in by the next onDraw; until then every gap is zero.
        segmentWidths = new float[this.labels.length / 2];
        animateTo(initSelectedIndex);
    }

    /**
     * Receives the labels index chosen when a touch ends.
     */
    public interface OnSelectListener {
        void onSelect(int selectedIndex);
    }
}
