/*
 * A GridView that swallows ACTION_MOVE at dispatch, so dragging cannot scroll it, while down and
 * up events still arrive and taps keep working.
 */
package cn.renlario.aonicardv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class NoSlideGridView extends GridView {

    /***
     * 构造器
     */
    public NoSlideGridView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    /***
     * 设置不滚动
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev){
         if(ev.getAction()== MotionEvent.ACTION_MOVE){
            return true;//禁止行为
        }
        return super.dispatchTouchEvent(ev);
    }
}
