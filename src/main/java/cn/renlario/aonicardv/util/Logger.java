/*
 * Writes tagged messages to Logcat when the static enabled flag is set, and appends timestamped
 * lines to a text file under the cache directory. logParts joins its arguments through joinMessage
 * before passing them to logInfo. logToFile does not check enabled.
 */
package cn.renlario.aonicardv.util;

import android.util.Log;

import cn.renlario.httpcontrolutil.cache.CacheManager;

import java.io.IOException;

/**
 * 日志打印的工具类。
 * <p>
 * 默认按日志的级别，输出到Logcat中。
 * </p>
 *
 */
public final class Logger {

    /**
     * 是否打印日志。
     *
     */
    public static boolean enabled = true;

    /**
     * 把 error 级别的日志打印到Logcat。
     *
     * @param tag
     * @param info
     * @see Log#e(String, String)
     *
     */
    public static void logError(String tag, String info) {
        if (enabled) {
            Log.e(tag, info);
        }
    }

    private static String joinMessage(Object... messages){
        StringBuilder sb = new StringBuilder();

        // A null array gives the fixed text; an empty array gives just "-".
        if(messages==null){
            sb.append("no mesage.");
        } else {
            for(Object msg : messages){
                // Parts are concatenated with no separator and followed by one trailing dash, so
                // ("Dpi:", 480) gives "Dpi:480-".
                sb.append(msg);
            }
            sb.append("-");
        }
        return sb.toString();
    }

    /**
     * 把 info 级别的日志打印到Logcat。
     *
     * @param tag
     * @param info
     * @see Log#i(String, String)
     *
     */
    public static void logInfo(String tag, String info) {
        if (enabled) {
            Log.i(tag, info);
        }
    }

    public static void logParts(String tag, Object... messages) {
        if (enabled) {
            String message = joinMessage(messages);
            logInfo(tag,message);
        }
    }

    public static void logToFile(String tag, String info) {
        info = DateUtil.nowString() + "||" + info;
        try {
            // Each call appends one line to videoInfo.txt through FileUtil.writeText; an
            // IOException is printed and not rethrown.
            FileUtil.writeText(CacheManager.CACHE_ROOT_DIR + "/videoInfo.txt", info + "\n", true);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

}
