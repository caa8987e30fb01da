/*
 * Switches the status bar icon color on Android M and later by toggling only the light-status-bar
 * bit, keeping every other system UI flag as it was.
 */
package cn.renlario.aonicardv.util.statusbar;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * 状态栏图标模式：1 为浅色背景上的深色图标，其他为浅色图标
 */
public class StatusBarUtil {

    public static void setStatusBarMode(Activity activity, int mode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        int flags = decorView.getSystemUiVisibility();
        // Any mode other than 1, including 0, clears the bit.
        if (mode == 1) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }
}
