// Stand-in for WheelView's com.contrarywind.listener.OnItemSelectedListener (no registry here
// serves Android-PickerView / WheelView).
package com.contrarywind.listener;

public interface OnItemSelectedListener {

    /** The wheel came to rest on a new item, by the user's scroll or fling. */
    void onItemSelected(int index);
}
