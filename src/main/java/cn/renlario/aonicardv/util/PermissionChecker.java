/*
 * Reports whether all four location and storage permissions in PERMISSIONS are currently granted
 * to the given context.
 */
package cn.renlario.aonicardv.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * 启动页申请的定位与存储权限是否均已授予
 */
public class PermissionChecker {

    private static final String[] PERMISSIONS = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    public static boolean hasPermissions(Context context) {
        for (String permission : PERMISSIONS) {
            // Stops at the first permission not granted, so a single missing one makes the whole
            // check false.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
