package cn.renlario.aonicardv.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 活动管理的自定义类
 */
public class ActivityStack {

    /**
     * 应用的活动堆栈容器
     */
    private static List<Activity> activityStack = new ArrayList<Activity>();

    /**
     * 向stack中压入一个Activity
     */
    public static void pushActivity(Activity activity) {
        // 如果之前未添加过，则将其push进activityStack容器
        boolean hasActivity = false;
        // Matches by reference, so pushing the same instance twice keeps a single entry.
        for (int i = 0; i < activityStack.size(); i++) {
            Activity activityTemp = activityStack.get(i);
            if (activityTemp == activity) {
                hasActivity = true;
                break;
            }
        }
        if (hasActivity == false) {
            // The static list holds strong references. Each pushed activity must be passed to
            // removeActivity when it finishes, or it stays reachable for the life of the process.
            activityStack.add(activity);
        }
    }

    /**
     * 开启新的Activity
     *
     * @param context 当前Activity的环境参数
     * @param clazz 需要开始的新的Activity类
     */
    public static void startActivity(Context context, Class clazz) {
        Intent intentRecord = new Intent(context, clazz);
        context.startActivity(intentRecord);
    }

    /**
     * 携带两个extra启动活动
     * @param context 当前类的上下文
     * @param clazz 需要开始的活动类
     * @param extra1Name extra1的Name
     * @param extra1Value extra1的内容
     * @param extra2Name extra2的Name
     * @param extra2Value extra2的内容
     */
    public static void startActivityWithExtras(Context context, Class clazz, String extra1Name, Serializable extra1Value, String extra2Name, boolean extra2Value) {
        Intent intentRecord = new Intent(context, clazz);
        intentRecord.putExtra(extra1Name, extra1Value);
        // extra1 is stored as a Serializable and extra2 as a boolean. The started activity must
        // read each one with the matching getter.
        intentRecord.putExtra(extra2Name, extra2Value);
        context.startActivity(intentRecord);
    }

    /**
     * 携带一个字符串extra
     * @param context 当前类的上下文
     * @param clazz 需要开始的活动类
     * @param extraName extra的Name
     * @param extraValue extra的内容
     */
    public static void startActivityWithStringExtra(Context context, Class clazz, String extraName, String extraValue) {
        Intent intent = new Intent(context, clazz);
        intent.putExtra(extraName, extraValue);
        context.startActivity(intent);
    }

    /**
     * 携带一个整型extra并请求获取结果的启动活动
     * @param activity 当前类的上下文
     * @param clazz 需要开始的活动类
     * @param extraName extra的Name
     * @param extraValue extra的内容
     * @param requestCode 请求码
     */
    public static void startActivityForResultWithIntExtra(Activity activity, Class clazz, String extraName, int extraValue, int requestCode) {
        Intent intent = new Intent(activity, clazz);
        intent.putExtra(extraName, extraValue);
        // requestCode comes back to this activity's onActivityResult, which is how the caller
        // tells results apart.
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 携带一个字符串extra并请求获取结果的启动活动
     * @param activity 当前类的上下文
     * @param clazz 需要开始的活动类
     * @param extraName extra的Name
     * @param extraValue extra的内容
     * @param requestCode 请求码
     */
    public static void startActivityForResultWithStringExtra(Activity activity, Class clazz, String extraName, String extraValue, int requestCode) {
        Intent intent = new Intent(activity, clazz);
        intent.putExtra(extraName, extraValue);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 携带一个数组extra并请求获取结果的启动活动
     * @param activity 当前类的上下文
     * @param clazz 需要开始的活动类
     * @param extraArrays extraArray的数组，（key，value,...,keyN, valueN)
     * @param requestCode 请求码
     */
    public static void startActivityForResultWithArrayExtras(Activity activity, Class clazz, String[] extraArrays, int requestCode) {
        Intent intent = new Intent(activity, clazz);
        if (null != extraArrays) {
            // The array holds key/value pairs, and i advances twice per pass. {"a","1","b","2"}
            // puts a=1 and b=2. An odd length makes ++i read past the end and throw. A null array
            // starts the activity with no extras.
            for (int i = 0; i < extraArrays.length; ) {
                String key = extraArrays[i];
                String value = extraArrays[++i];
                intent.putExtra(key, value);
                i += 1;
            }
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 从进程的Activity Stack中移除一个Activity
     */
    public static void removeActivity(Activity activity) {
        // Matches by reference, like pushActivity.
        for (int i = 0; i < activityStack.size(); i++) {
            Activity activityTemp = activityStack.get(i);
            if (activityTemp == activity) {
                activityStack.remove(activityTemp);
            }
        }
    }

}
