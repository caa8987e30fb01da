/*
 * Applies a language choice to an Android Context's resources. setAppLocale, and setLocale below
 * API 24, push the new locale into the existing Resources through updateConfiguration. From API
 * 24, wrapContextWithLocale instead returns a new Context built from a configuration carrying the
 * locale, and callers must use that Context in place of the one passed in.
 */
package cn.renlario.aonicardv.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.util.Locale;

public class LocaleUtil {
    public static void setAppLocale(Context context, Locale locale) {
        Configuration configuration = context.getResources().getConfiguration();
        configuration.locale = locale;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        context.getResources().updateConfiguration(configuration, metrics);
    }

    public static void setLocale(Context context, String language) {
        Resources resources = context.getResources();

        Configuration configuration = resources.getConfiguration();
        // Unknown language codes fall back to the device's default locale inside
        // SupportLanguageUtil.getLocale.
        Locale locale = SupportLanguageUtil.getLocale(language);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocale(locale);
        } else {
            configuration.locale = locale;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }

    }

    public static Context wrapContextWithLocale(Context context, String language) {
        // Below API 24 the passed context is changed in place and returned as is; from 24 on, the
        // result is a different Context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return createLocaleContext(context, language);
        } else {
            setLocale(context, language);
        }

        return context;
    }

    @TargetApi(Build.VERSION_CODES.N)
    private static Context createLocaleContext(Context context, String language) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();

        // An empty or null language selects the device's first preferred locale.
        Locale locale = TextUtils.isEmpty(language) ? SupportLanguageUtil.getDefaultLocale()
                : SupportLanguageUtil.getLocale(language);

        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
}
