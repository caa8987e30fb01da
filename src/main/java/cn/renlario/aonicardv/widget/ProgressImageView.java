/*
 * Shows an image with a translucent overlay across the part not yet reached by progress, a
 * percentage set through setProgress.
 */
package cn.renlario.aonicardv.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

public class ProgressImageView extends AppCompatImageView {

    private int progress = 0;
    private Paint paint;
    private Rect clipRect = new Rect();

    public ProgressImageView(Context context) {
        super(context);
        initPaint();
    }

    public ProgressImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0x7DE6E6E6);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Example: width 200 and progress 30 give left 60, so x from 60 to 200 stays covered.
        // Progress 0 covers the whole image, and 100 leaves an empty rect.
        float fraction = ((float) progress) / 100;

        int left = (int) (getWidth() * fraction);
        int top = 0;
        int right = getWidth();
        int bottom = getHeight();

        clipRect.set(left, top, right, bottom);
        // Drawn after super.onDraw so the overlay sits on top of the image.
        canvas.drawRect(clipRect, paint);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }
}
