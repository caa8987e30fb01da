/*
 * Reads and writes typed values in one SharedPreferences file named "config", private to the app.
 * getPreferences opens the file lazily from MyApplication on first use and caches it in prefs, so
 * every getter and setter shares that instance. Each write uses its own editor and commit, which
 * stores the change synchronously before returning.
 */
package cn.renlario.aonicardv.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.renlario.aonicardv.MyApplication;

/**
 * 保存配置的工具类。基于 SharedPreferences 的。
 *
 */
public class PrefsUtil {

    private static SharedPreferences prefs;

    public static boolean getBoolean(String key, boolean defValue){
        return getPreferences().getBoolean(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }

    public static long getLong(String key, int defValue) {
        // The int default widens to long, so only defaults in int range can be passed.
        return getPreferences().getLong(key, defValue);
    }

    public static SharedPreferences getPreferences() {
        if (prefs == null )
            prefs = MyApplication.getInstance().getSharedPreferences("config", Context.MODE_PRIVATE);
        return prefs;
    }

    public static String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean(key, value);
        // commit's success flag is discarded, so callers cannot tell whether the write was stored.
        editor.commit();
    }

    public static void putInt(String key, int value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void putLong(String key, long value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static void putString(String key, String value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void remove(String key) {
        // Removing a key that is not present leaves the stored values unchanged.
        getPreferences().edit().remove(key).commit();
    }

}
