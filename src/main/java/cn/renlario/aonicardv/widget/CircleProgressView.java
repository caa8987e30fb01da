/*
 * Draws 24 dots evenly spaced on a circle inside the view and enlarges the one whose angle matches
 * the current progress, where progress is an angle in degrees. onDraw places the dots clockwise
 * from the top, one every 15 degrees, and uses the view width for both center coordinates.
 * setProgress sets the angle directly. setAutoProgress instead posts a repeating task on the
 * view's Handler that sweeps the angle around the circle, and onDetachedFromWindow removes that
 * task.
 */
package cn.renlario.aonicardv.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class CircleProgressView extends View {
    private Paint paint;
    /**
     * Created with the no-argument constructor, so tasks run on the looper of the thread that
     * constructs the view.
     */
    private Handler handler = new Handler();
    int autoProgress = 0;
    /**
     * An angle in degrees that onDraw compares against the dot angles; it is not a percentage.
     */
    int progress;

    public CircleProgressView(Context context) {
        super(context);
        initPaint();
    }

    public CircleProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public CircleProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(7);
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int center = getWidth() / 2;
        // The 20-pixel inset leaves room for the wider highlighted dot. The cardinal cases below
        // use 20 directly, because it equals center minus this radius.
        int maxRadius = center - 20;

        //画原点和刻度线
        for (int i = 1; i <= 24; i++) {
            // Angles are measured clockwise from twelve o'clock, so 90 is the rightmost dot and
            // 360 the top one.
            int degrees = 15 * i;
            int x, y;
            x = y = 0;
            if (degrees == 90) {
                x = center + maxRadius;
                y = center;
            } else if (degrees == 180) {
                x = center;
                y = center + maxRadius;
            } else if (degrees == 270) {
                x = 20;
                y = center;
            } else if (degrees == 360) {
                x = center;
                y = 20;
            }
            if (degrees > 0 && degrees < 180) {
                // Only the angle within its quadrant is used, and each branch below swaps sin and
                // cos and their signs to rotate it. Example: 105 % 90 is 15, so x = center +
                // cos15·R and y = center + sin15·R, just below the right dot.
                double radians = Math.toRadians(degrees % 90);
                double sin = Math.sin(radians);
                double cos = Math.cos(radians);
                if (degrees > 0 && degrees < 90) {
                    x = (int) (center + sin * maxRadius);
                    y = (int) (center - cos * maxRadius);
                } else {
                    x = (int) (center + cos * maxRadius);
                    y = (int) (center + sin * maxRadius);
                }
            } else if (degrees > 180 && degrees < 360) {
                double radians = Math.toRadians(degrees % 90);
                double sin = Math.sin(radians);
                double cos = Math.cos(radians);
                if (degrees > 180 && degrees < 270) {
                    x = (int) (center - sin * maxRadius);
                    y = (int) (center + cos * maxRadius);
                } else {
                    x = (int) (center - cos * maxRadius);
                    y = (int) (center - sin * maxRadius);
                }
            }
            // Rounds progress down to a multiple of 15. Progress 100 enlarges the 90-degree dot,
            // while any value under 15 gives 0, which matches no dot.
            if (degrees == (progress - (progress % 15))) {
                paint.setStrokeWidth(15);
            } else {
                paint.setStrokeWidth(7);
            }
            // With FILL style and a round cap, each point is drawn as a round dot whose diameter
            // is the current stroke width.
            canvas.drawPoint(x, y, paint);
        }
    }

    Runnable autoProgressTask = new Runnable() {
        @Override
        public void run() {
            if (autoProgress == 100) {
                autoProgress = 0;
            }
            // autoProgress steps through 5, 10, … 100 and then wraps back to 5, so progress goes
            // 18, 36, … 360 degrees, one step per 50 ms.
            autoProgress += 5;

            progress = (int) (autoProgress * 360.0 / 100);
            invalidate();
            // The task reschedules itself until the view is detached. Each setAutoProgress call
            // starts one more chain advancing the same counter.
            handler.postDelayed(autoProgressTask, 50);
        }
    };

    public void setAutoProgress() {
        handler.post(autoProgressTask);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(autoProgressTask);
    }

    /**
     * Expects degrees; 360 enlarges the top dot.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

}
