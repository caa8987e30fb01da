/*
 * A RecyclerView that declines its own touch handling, so dragging does not scroll it. Devices
 * whose Build.BRAND equals the exact lowercase string in the check are the exception.
 */
package cn.renlario.aonicardv.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class NoScrollRecycleView extends RecyclerView {
    public NoScrollRecycleView(@NonNull Context context) {
        super(context);
    }

    public NoScrollRecycleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrollRecycleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (Build.BRAND.equals("samsung")) {
            return super.onTouchEvent(e);
        }
        // Returning false reports the event as unhandled here, which sends it back to the parent's
        // own handling.
        return false;
    }
}
