/*
 * Sets up process-wide state when the app starts and reacts when the app goes to the background.
 * onCreate stores the instance, a main-thread Handler and the main thread id in statics. It then
 * registers lifecycle callbacks that count started activities, warms up a WebView, and runs the
 * static init, which sets up settings, language, speed unit and cache cleanup. When the
 * started-activity count drops to zero, the callbacks mark the app as in the background, stop the
 * car heartbeat if connected, and may disable Wi-Fi.
 */
package cn.renlario.aonicardv;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.multidex.MultiDex;

import cn.renlario.aonicardv.util.WifiConnectionManager;
import cn.renlario.aonicardv.util.settings.SettingGuiResource;
import cn.renlario.aonicardv.util.LocaleUtil;
import cn.renlario.aonicardv.util.FileSizeFormatter;
import cn.renlario.aonicardv.util.DeviceInfo;
import cn.renlario.aonicardv.util.Logger;
import cn.renlario.aonicardv.util.NetworkUtil;
import cn.renlario.aonicardv.util.PrefsUtil;
import cn.renlario.aonicardv.util.StringUtil;
import cn.renlario.httpcontrolutil.CarControl;
import cn.renlario.httpcontrolutil.CarControlSettings;
import cn.renlario.httpcontrolutil.cache.CacheManager;

import com.jallatec.sdk.device.DeviceAPI;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class MyApplication extends Application {

    public static int mapType = 0;

    /**
     * Assigned only in onCreate, so getInstance returns null before then.
     */
    private static Application instance;
    // 所有 activity 都不可见时置为 true
    public static boolean inBackground;
    // 已启动且尚未停止的 activity 数量
    private int activityCount = 0;
    public static String recorderWifiPassword;
    public static String recorderSsid;
    public static String recorderHost;
    public static String recorderIpPrefix;
    private DeviceAPI deviceApi;


    public static Application getInstance() {
        return instance;
    }

    /**
     * Both are set in onCreate, which runs on the main thread, so the Handler is bound to the main
     * looper and the id is the main thread's id.
     */
    private static Handler mainHandler;
    private static int mainThreadId;


    public static Handler getMainHandler() {
        return mainHandler;
    }

    public static int getMainThreadId() {
        return mainThreadId;
    }


    /**
     * Only the start and stop callbacks do work; together they keep activityCount equal to the
     * number of started, not yet stopped, activities.
     */
    Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Android starts the next activity before stopping the previous one, so switching
            // activities never lets the count reach zero in between.
            activityCount++;
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            activityCount--;
            if (activityCount == 0) {
                // app 到了后台
                inBackground = true;
                // The connected flag is cleared before HeartBeatStop is called, and only when it
                // was set, so repeated background transitions stop the heartbeat just once.
                if (CarControl.IsConnected.get()) {
                    CarControl.IsConnected.set(false);
                    CarControl.HeartBeatStop();
                }
                // Wi-Fi is turned off only when NetworkUtil.isIpPrefixMatch returns true for this
                // context.
                if (NetworkUtil.isIpPrefixMatch(instance)) {
                    WifiConnectionManager.getInstance(instance).disableWifi();
                }

            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // MultiDex must be installed in attachBaseContext, before onCreate, so classes in
        // secondary dex files can be loaded.
        MultiDex.install(this);//手动安装dex分包

    }

    /**
     * Creates and destroys a WebView at once, so the WebView setup work happens during startup.
     */
    private void initWebView() {
        WebView webView = new WebView(this);
        webView.destroy();
        webView = null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mainHandler = new Handler();
        getMainLooper();
        Thread.currentThread();
        mainThreadId = android.os.Process.myTid();
        // Registered before other setup so that every later activity start is counted.
        registerActivityLifecycleCallbacks(lifecycleCallbacks);
        initWebView();
        DeviceInfo.init(this);
        init(this);
        initDeviceApi(this);
    }


    /**
     * Static, so it can be called from outside with any context; initLanguage uses the static
     * instance rather than this context, so onCreate must have run first.
     */
    public static void init(Context context) {
        // 初始化 CarControlSettings
        CarControlSettings.setSetSettingItemGuiResource(SettingGuiResource.GUI_RESOURCE);

        // 初始化默认设置
        initDefaultSettings(context);
        // 初始化语言
        initLanguage();
        // 初始化车速单位
        initSpeedUnit();
        // 清理过期的缓存
        clearCacheIfExpired();
    }

    public static long lastClearCacheTime = 0;

    // 清理过期的缓存
    private static void clearCacheIfExpired() {
        // The stored app log is emptied on every init.
        PrefsUtil.putString("app_log", "");
        lastClearCacheTime = PrefsUtil.getLong("last_clear_cache_time", 0);
        long now = System.currentTimeMillis();
        // A stored value of 0 means first run: nothing is deleted, and only the current time is
        // saved. If the stored time is 3 days old, the method returns early; if it is 8 days old,
        // the cache folder is deleted and the time is saved again.
        if (lastClearCacheTime != 0) {
            if (now - lastClearCacheTime < TimeUnit.DAYS.toMillis(7)) {
                //没超过7天，不清理。
                return;
            }
            // 超过7天清理一次缓存。
            FileSizeFormatter.deleteFolder(new File(CacheManager.CACHE_ROOT_DIR).getAbsolutePath(), true);
            // The timestamp is taken again after deletion, so the next 7-day window starts once
            // deletion has finished.
            now = System.currentTimeMillis();
        }
        PrefsUtil.putLong("last_clear_cache_time", now);
    }

    private void initDeviceApi(Context context) {
        // Any Throwable during setup is swallowed, so startup continues even if the device API
        // fails.
        try {
            deviceApi = DeviceAPI.get(context);
            if (deviceApi == null) {
                StringUtil.appendAppLog("eCarXAPIBase init", "null");
                return;
            }

            deviceApi.init(context, success -> {
                Logger.logError("llcTest0210", "------mDeviceAPI-------init-:" + success);
                // The init result is saved in a preference, so later code can read whether the API
                // came up.
                PrefsUtil.putBoolean("APP_JallaTec_API_LOG", success);

            });
        } catch (Throwable e) {
        }
    }

    private static void initDefaultSettings(Context context) {
        PrefsUtil.getBoolean("auto_connect_recorder", true);
        PrefsUtil.getBoolean("is_first_location", true);
        PrefsUtil.getBoolean("is_open_real_time_traffic", true);
    }


    // 初始化 app 的默认语言
    private static void initLanguage() {
        String language = PrefsUtil.getString("app_lanuage", null);
        boolean isUserSetting = PrefsUtil.getBoolean("is_user_setting_lanuage",false);
        // The device locale is used when no language is stored or the user never picked one;
        // otherwise the stored choice is kept.
        if (TextUtils.isEmpty(language) || !isUserSetting) {
            //读取设备的区域语言
            Locale locale = Locale.getDefault();
            // Membership test against a comma list: "en" becomes "en,", which is found, while "fr"
            // is not found and falls back to "zh".
            if (!"zh,en,".contains(locale.getLanguage() + ",")) {
                //不支持的语言使用中文
                language = "zh";
                PrefsUtil.putString("app_lanuage", language);
            } else {
                language = locale.getLanguage();
                PrefsUtil.putString("app_lanuage", language);
            }
        }else {
            //将保存的语言名称转换为语言代码
            if(language.equals("简体中文")){
                language = "zh";
                PrefsUtil.putString("app_lanuage", language);
            }
            if(language.equals("English")){
                language = "en";
                PrefsUtil.putString("app_lanuage", language);
            }
        }

        // Read again from prefs so that every branch ends with the saved value, with "zh" as the
        // default.
        language = PrefsUtil.getString("app_lanuage", "zh");
        // 设置语言
        Locale appLocale = new Locale(language);
        LocaleUtil.setAppLocale(instance, appLocale);

    }

    // 初始化速度单位
    private static void initSpeedUnit() {
        try {
            int speedUnitIndex = PrefsUtil.getInt("speed_uint", -1);
            // Only 0 and 1 are valid; the default -1 means no value is stored and leads to a reset
            // to 0.
            if (speedUnitIndex != 0 && speedUnitIndex != 1) {
                //无效值时重置为 0
                PrefsUtil.putInt("speed_uint", 0);
            }
        } catch (Exception e) {
            PrefsUtil.putInt("speed_uint", 0);
        }
    }

}
