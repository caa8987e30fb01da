/*
 * A RecyclerView subclass with no added behavior; its only constructor takes attributes, so it is
 * built by inflating layout XML.
 */
package cn.renlario.aonicardv.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The list that SlideSelectView scrolls.
 */
public class AutoScrollRecycleView extends RecyclerView {
    public AutoScrollRecycleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
