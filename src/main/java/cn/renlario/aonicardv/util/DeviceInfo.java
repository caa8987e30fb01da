/*
 * Collects device and screen details into static fields and logs them. The screen fields start at
 * -1 and are filled only when init runs loadScreenMetrics with a Context, so getDeviceDescription
 * and the log show -1 for them until then. deviceInfo is built from Build values when the class is
 * first loaded, while getAndroidSdk and getModel read Build on every call. init fills the screen
 * values before it logs, so the log shows the freshly loaded values.
 */
package cn.renlario.aonicardv.util;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * 设备信息的工具类。
 * <p>
 * 包括获取的Android的SDK层面的信息，和用户设备屏幕的相关信息。
 * </p>
 */
public final class DeviceInfo {

    /**
     * 获取设备屏幕的高度像素。
     */
    public static int screenHeightPixels = -1;

    /**
     * 获取设备屏幕的宽度像素。
     */
    public static int screenWidthPixels = -1;

    /**
     * 设备屏幕的相对于 160 dpi 的缩放比例。
     * <br>
     * 这个值表示逻辑密度的缩放倍数, 用于适配不同 density 的设备。
     */
    public static float screenDensity = -1;

    /**
     * 获取设备屏幕分辨率每英寸像素密度(Dots Per Inch, 即 DPI)。
     */
    public static int screenDensityDpi = -1;

    /**
     * 设备的屏幕字体缩放比例。
     * <p>
     * 设备用户可以在系统设置里设置字体的大小,
     * 最终可以体现在这个值上。 如果用户设置的字体从小到大,
     * 这个值也会随之变大
     * </p>
     */
    public static float screenScaledDensity = -1;

    /**
     * 设备品牌,操作系统,型号等相关信息。
     */
    public static String deviceInfo =
            "(android; BRAND=" + Build.BRAND + "; " + "MODEL=" + Build.MODEL + "; "
                    + "OS=" + Build.VERSION.RELEASE + " )";

    /**
     * 获取 Android 的 SDK 版本大小。
     *
     * @return Android 的 SDK 版本大小，这个大小是一个整数，数字越大,版本越高
     */
    public static int getAndroidSdk() {
        int sdk = 0;
        try {
            // Build.VERSION.SDK is a string; if it does not parse as an integer, the method
            // returns 0 instead of throwing.
            sdk = Integer.valueOf(Build.VERSION.SDK);
        } catch (NumberFormatException e) {
            // SDK should be a number.
        }
        return sdk;
    }

    /**
     * 获取设备相关的信息。返回信息描述为的字符串
     *
     * @return 设备相关的信息描述为的字符串
     */
    public static String getDeviceDescription() {
        // Reads the static screen fields as they are at call time, so their values depend on
        // whether init has run.
        StringBuffer resultSb = new StringBuffer();
        resultSb.append("-BRAND : " + Build.BRAND);
        resultSb.append("\n-MODEL : " + Build.MODEL);
        resultSb.append("\n-OS : " + Build.VERSION.RELEASE);
        resultSb.append("\n-ScreenHeightPixels : " + screenHeightPixels);
        resultSb.append("\n-ScreenWidthPixels : " + screenWidthPixels);
        resultSb.append("\n-ScreenDensity : " + screenDensity);
        resultSb.append("\n-ScreenDensityDpi : " + screenDensityDpi);
        resultSb.append("\n-ScreenScaledDensity : " + screenScaledDensity);

        return resultSb.toString();
    }

    /**
     * 获取设备型号信息。
     *
     * @return 设备型号信息
     */

    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * 初始化。
     *
     * @param context 上下文
     */
    public static void init(Context context) {
        // get Screen
        loadScreenMetrics(context);

        // Language
        Locale locale = Locale.getDefault();
        String language = locale.toString();
        logDeviceInfo();
    }

    private static void loadScreenMetrics(Context context) {
        // All five values come from the display metrics of the given Context's resources; calling
        // init again overwrites them.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenHeightPixels = dm.heightPixels;
        screenWidthPixels = dm.widthPixels;
        screenDensity = dm.density;
        screenDensityDpi = dm.densityDpi;
        screenScaledDensity = dm.scaledDensity;
    }

    private static void logDeviceInfo() {
        final String tag = "DeviceInfo";
        // Every line goes through Logger, so nothing is written when Logger.enabled is false.
        Logger.logInfo(tag, "----------DeviceInfo start----------");
        // Screen
        Logger.logParts(tag, "ScreenHeightPixels:",screenHeightPixels,", ScreenWidthPixels:",screenWidthPixels);
        Logger.logParts(tag, "ScreenDensity:",screenDensity,", ScreenDensityDpi:",screenDensityDpi,", ScreenScaledDensity:",screenScaledDensity);
        Logger.logInfo(tag, "DEVICES_INFO:" + deviceInfo);
        // Logs the parsed SDK level, which is 0 when the SDK string is not numeric.
        Logger.logInfo(tag, "AndroidSDK:" + getAndroidSdk());

        Logger.logInfo(tag, "----------DeviceInfo end----------");

    }

}
