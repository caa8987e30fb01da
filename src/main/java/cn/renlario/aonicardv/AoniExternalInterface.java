package cn.renlario.aonicardv;

import android.content.Context;
import android.content.Intent;

import cn.renlario.aonicardv.module.ui.MainActivity;

public class AoniExternalInterface {
    public static String getSdkVersion() {
        return "aonicardv_sdk_android_20180131";
    }

    /**
     * Opens MainActivity using whatever context the caller passes; NEW_TASK lets a non-Activity
     * context start it.
     */
    public static void startMainActivity(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    /**
     * Runs the same static setup that MyApplication.onCreate performs.
     */
    public static void init(Context context) {
        MyApplication.init(context);
    }
}
