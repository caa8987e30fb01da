package cn.renlario.aonicardv.i.listener;

import android.view.View;

public interface ItemClickListener {
    /**
     * Reports the clicked view, its position and whether the list is in select mode.
     */
    void onItemClick(View view, int position, boolean selectMode);
}
