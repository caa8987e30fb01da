/*
 * Maps the app's language codes to Locale objects and falls back to the device's preferred locale
 * for any other code. The map is filled once in an anonymous-subclass initialiser and afterwards
 * is only read, by isSupported and getLocale.
 */
package cn.renlario.aonicardv.util;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.LocaleList;

import androidx.annotation.RequiresApi;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SupportLanguageUtil {
    /**
     * Seventeen codes are listed. Keys are matched exactly, so lookups are case-sensitive:
     * "zh-hant" matches but "zh-Hant" does not.
     */
    private static Map<String, Locale> supportedLocales = new HashMap<String, Locale>(10) {
        {
            // 英语
            put("en", new Locale("en", "US"));
            // 汉语
            put("zh", new Locale("zh", "CN"));
            // 汉语-繁体
            put("zh-hant", Locale.TRADITIONAL_CHINESE);
            // 立陶宛语
            put("lt", new Locale("lt", "LT"));
            // 爱沙尼亚语
            put("et", new Locale("et", "EE"));
            // 拉脱维亚语
            put("lv", new Locale("lv", "LV"));
            // 波兰语
            put("pl", new Locale("pl", "PL"));
            // 罗马尼亚语
            put("ro", new Locale("ro", "RO"));
            // 俄语
            put("ru", new Locale("ru", "RU"));
            // 乌克兰语
            put("uk", new Locale("ru", "RU"));
            // 斯洛伐克语
            put("sk", new Locale("sk", "SK"));
            // 西班牙语
            put("es", new Locale("es", "ES"));
            // 德语
            put("de", new Locale("de", "DE"));
            // 意大利语
            put("it", new Locale("it", "IT"));
            // 法语
            put("fr", new Locale("fr", "FR"));
            // 捷克语
            put("cs", new Locale("cs", "CS"));
            // 匈牙利语
            put("hu", new Locale("hu", "HU"));
        }
    };

    @TargetApi(Build.VERSION_CODES.N)
    public static Locale getLocale(String language) {
        if (isSupported(language)) {
            // isSupported has just confirmed the key, so get returns the mapped Locale; a null
            // language is not a key and goes to the default.
            return supportedLocales.get(language);
        } else {
            return getDefaultLocale();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.N) // 24
    public static Locale getDefaultLocale() {
        // From API 24 the first entry of the user's locale list is used, and below that the JVM
        // default; the SDK check keeps the LocaleList call off older devices.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? LocaleList.getDefault().get(0) : Locale.getDefault();
    }

    public static boolean isSupported(String language) {
        return supportedLocales.containsKey(language);
    }
}
