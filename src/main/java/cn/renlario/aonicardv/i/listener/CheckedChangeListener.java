package cn.renlario.aonicardv.i.listener;

import android.widget.CheckBox;

public interface CheckedChangeListener {
    /**
     * Reports the CheckBox, its list position and whether the list is in select mode.
     */
    void onCheckChanged(CheckBox view, int position, boolean selectMode);
}
