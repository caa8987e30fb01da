package cn.renlario.aonicardv.util;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import java.util.Locale;

public class LocaleUtil {
    /**
     * Changes the locale on this context's shared Resources configuration in place. Only resources
     * loaded afterwards use it, and text already shown keeps its old language.
     */
    public static void setAppLocale(Context mContext, Locale locale) {
        Configuration configuration = mContext.getResources().getConfiguration();
        configuration.locale = locale;
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        mContext.getResources().updateConfiguration(configuration, metrics);
    }
}
