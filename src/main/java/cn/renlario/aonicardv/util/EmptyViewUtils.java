/*
 * Switches a list screen between an empty-state view and its data view, with showEmptyView filling
 * in the picture and hint first.
 */
package cn.renlario.aonicardv.util;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.renlario.aonicardv.R;

/**
 * 列表空状态切换：state 为 1 时显示空视图（图片与提示语）并隐藏数据视图，为 3 时反之
 */
public class EmptyViewUtils {

    public static void showEmptyView(int state, View emptyView, View dataView, int imgRes, String hint) {
        // emptyView must contain iv_empty and tv_empty when state is 1; any other state, not only
        // 3, leaves them untouched and shows the data view.
        if (state == 1) {
            ((ImageView) emptyView.findViewById(R.id.iv_empty)).setImageResource(imgRes);
            ((TextView) emptyView.findViewById(R.id.tv_empty)).setText(hint);
        }
        showDataView(state, emptyView, dataView);
    }

    public static void showDataView(int state, View emptyView, View dataView) {
        emptyView.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
        dataView.setVisibility(state == 1 ? View.GONE : View.VISIBLE);
    }
}
