// Stand-in for PhotoView's uk.co.senab.photoview.PhotoView (no registry here serves PhotoView
// 1.x): an ImageView that reports a tap on the shown photo to its OnPhotoTapListener, with the
// tap's coordinates relative to the photo's drawn bounds. A click without a touch (e.g. from
// accessibility) reports the photo's centre. No zooming.
package uk.co.senab.photoview;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    private final int touchSlop;
    private PhotoViewAttacher.OnPhotoTapListener onPhotoTapListener;
    private float downX, downY;
    private float tapX = Float.NaN, tapY = Float.NaN;

    public PhotoView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClickable(true);
    }

    public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
        onPhotoTapListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                // The tap is reported at once on lift, whereas PhotoView reports only taps its
                // gesture detector confirms as single and keeps double taps for zoom.
                if (Math.abs(event.getX() - downX) <= touchSlop && Math.abs(event.getY() - downY) <= touchSlop) {
                    tapX = event.getX();
                    tapY = event.getY();
                    performClick();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        RectF shown = displayRect();
        float x = Float.isNaN(tapX) ? shown.centerX() : tapX;
        float y = Float.isNaN(tapY) ? shown.centerY() : tapY;
        tapX = tapY = Float.NaN;
        // Taps off the photo report nothing here, whereas PhotoView sends them to an
        // OnViewTapListener.
        if (onPhotoTapListener != null && shown.contains(x, y)) {
            onPhotoTapListener.onPhotoTap(this, (x - shown.left) / shown.width(), (y - shown.top) / shown.height());
            return true;
        }
        return handled;
    }

    /** Where the photo is drawn in view coordinates; the content area when there is no photo. */
    private RectF displayRect() {
        RectF rect;
        Drawable drawable = getDrawable();
        if (drawable != null && !drawable.getBounds().isEmpty()) {
            // ImageView sizes the bounds (to the view for FIT_XY) and maps them with its matrix.
            rect = new RectF(drawable.getBounds());
            getImageMatrix().mapRect(rect);
        } else {
            rect = new RectF(0, 0, getWidth() - getPaddingLeft() - getPaddingRight(),
                    getHeight() - getPaddingTop() - getPaddingBottom());
        }
        rect.offset(getPaddingLeft(), getPaddingTop());
        return rect;
    }
}
