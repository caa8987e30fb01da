/*
 * Static helpers that resolve strings, colors and drawables through the instance returned by
 * MyApplication.getInstance(), convert pixels to dp, log under one tag, and restyle a TextView
 * only for variant 2.
 */
package cn.renlario.aonicardv.util;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.renlario.aonicardv.MyApplication;
import cn.renlario.aonicardv.R;

/**
 * 通过应用上下文读取资源，以及按款式（variant）调整文字样式
 */
public class ColorResUtils {

    private static final String TAG = "ColorResUtils";

    public static String getString(int resId) {
        return MyApplication.getInstance().getString(resId);
    }

    public static int getColor(int resId) {
        return ContextCompat.getColor(MyApplication.getInstance(), resId);
    }

    public static Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(MyApplication.getInstance(), resId);
    }

    public static int px2dp(int px) {
        // Divides by screen density and adds 0.5 before truncating, so it rounds to nearest: 100
        // px at density 3 is 33.33 + 0.5, giving 33, and 101 px gives 34.
        return (int) (px / MyApplication.getInstance().getResources().getDisplayMetrics().density + 0.5f);
    }

    public static void log(String msg) {
        Logger.logError(TAG, msg);
    }

    // 款式 2：最后连接的一项用已连接颜色显示
    public static void applyTextColor(int variant, TextView textView, boolean highlight) {
        // Every variant other than 2 leaves the text color as it is; applyStyle follows the same
        // rule for the typeface.
        if (variant == 2) {
            textView.setTextColor(getColor(highlight ? R.color.connected_state_s : R.color.connected_state_n));
        }
    }

    // 款式 2：产品名加粗显示
    public static void applyStyle(int variant, TextView textView) {
        if (variant == 2) {
            textView.setTypeface(null, Typeface.BOLD);
        }
    }
}
