package cn.renlario.aonicardv.i.listener;

import android.widget.CheckBox;

public interface CheckedChangeListener {
    /**
     * Reports the CheckBox, its list position and the new checked state.
     */
    void onCheckChanged(CheckBox view, int position, boolean state);
}
