// Stand-in for Android-PickerView's com.bigkoo.pickerview.listener.OnTimeSelectListener (no
// registry here serves Android-PickerView).
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {

    /** @param v the view that confirmed the choice, or null */
    void onTimeSelect(Date date, View v);
}
