/*
 * Reads and sets the mobile data switch by calling TelephonyManager methods found through
 * reflection. It also formats the current Wi-Fi IPv4 address so the address can be compared with
 * the recorder's expected prefix. Reflection failures are logged and turned into false rather than
 * thrown.
 */
package cn.renlario.aonicardv.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import cn.renlario.aonicardv.MyApplication;

import java.lang.reflect.Method;

public class NetworkUtil {

    public static boolean isMobileDataEnabled(Context context) {
        boolean isOpen;

        TelephonyManager telephonyService = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // getDeclaredMethod searches only the runtime class of the service object; a missing
            // method throws and is caught below, so the result is false.
            Method getDataEnabled = telephonyService.getClass().getDeclaredMethod("getDataEnabled");
            if (null != getDataEnabled) {
                // The cast needs a Boolean result; anything else throws ClassCastException and the
                // method returns false.
                isOpen = (Boolean) getDataEnabled.invoke(telephonyService);
            } else {
                isOpen = false;
            }
        } catch (Exception e) {
            Logger.logError("llcTest1019", "-------getMobileDataStatus Exception:" + e.getMessage());
            e.printStackTrace();
            isOpen = false;
        }

        return isOpen;
    }

    // 获取wifi下的ip地址
    public static String getWifiIpAddress(Context context) {
        int ipAddress = 0;
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo == null) {
                return "";
            }
            ipAddress = wifiInfo.getIpAddress();
            // The int holds the first octet in its lowest byte, so 0x0101A8C0 formats as
            // 192.168.1.1.
            return (ipAddress & 0xFF)  + "." +
                            ((ipAddress >> 8) & 0xFF) + "." +
                            ((ipAddress >> 16) & 0xFF) + "." +
                            (ipAddress >> 24 & 0xFF);
        } catch (Exception e) {
            Log.e("here", e.toString());
        }
        // Reached only after an exception; a null WifiInfo returns the empty string earlier.
        return "";
    }

    /**
     * Compares the Wi-Fi address with MyApplication.recorderIpPrefix as a plain string prefix. Returns
     * false while that value is null.
     */
    public static boolean isIpPrefixMatch(Context context) {
        String ip = getWifiIpAddress(context);
        String prefix = MyApplication.recorderIpPrefix;
        if (prefix == null || ip == null) {
            return false;
        }
        return ip.startsWith(prefix);
    }

    public static boolean setMobileDataEnabled(Context context, boolean enabled) {
        boolean isOpen = false;
        TelephonyManager telephonyService = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            Logger.logError("llcTest1019", "设置手机的移动数据 11111: ");
            Method setDataEnabled = telephonyService.getClass().getDeclaredMethod("setDataEnabled", boolean.class);
            Logger.logError("llcTest1019", "设置手机的移动数据 222: ");
            if (null != setDataEnabled) {
                setDataEnabled.invoke(telephonyService, enabled);
                // True means only that the invocation did not throw, not that the data state
                // changed.
                isOpen = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            isOpen = false;
            Logger.logError("llcTest1019", "移动数据设置错误: " + e.toString());
        }

        return isOpen;
    }
}
