// Stand-in for ijkplayer's tv.danmaku.ijk.media.player.pragma.DebugLog: the debug log calls the
// app makes, written to android.util.Log.
package tv.danmaku.ijk.media.player.pragma;

import android.util.Log;

import java.util.Locale;

public class DebugLog {

    /**
     * This stub always logs, while ijkplayer's DebugLog checks its enable flags first.
     */
    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void dfmt(String tag, String fmt, Object... args) {
        Log.d(tag, String.format(Locale.US, fmt, args));
    }
}
