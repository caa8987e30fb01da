/*
 * Filters log calls by an on/off switch and a minimum level, then sends each passing message to a
 * pluggable ILog or, when none is set, to android.util.Log. Each method checks enable and level <=
 * its own Log priority before writing; the Throwable overloads fold the stack trace into the
 * message for ILog, whose methods take only strings.
 */
package com.jallatec.sdk.log;

import android.util.Log;

public final class LogProxy {

    /**
     * 日志是否打印的开关，默认关闭
     */
    private boolean enable;

    /**
     * 日志打印等级，参考{@link Log},默认VERBOSE
     */
    private int level;

    /**
     * 日志输出的实现，默认使用{@link Log}
     */
    private ILog logImpl;

    /**
     * Off by default, since a boolean field starts false, so nothing is written until this is set
     * true.
     */
    public void setLogEnable(boolean enable) {
        this.enable = enable;
    }

    /**
     * Passing null goes back to android.util.Log for later calls.
     */
    public void setLogImpl(ILog log) {
        this.logImpl = log;
    }

    /**
     * Messages below this priority are dropped; e.g. setLogLevel(Log.WARN) gives level 5, so d
     * checks 5 <= 3 and writes nothing while w and e pass. The unset field is 0, below
     * Log.VERBOSE, so all levels pass.
     */
    public void setLogLevel(int level) {
        this.level = level;
    }

    public void v(String tag, String msg) {
        if (enable && level <= Log.VERBOSE) {
            if (logImpl == null) {
                Log.v(tag, msg);
            } else {
                logImpl.v(tag, msg);
            }
        }

    }

    public void d(String tag, String msg) {
        if (enable && level <= Log.DEBUG) {
            if (logImpl == null) {
                Log.d(tag, msg);
            } else {
                logImpl.d(tag, msg);
            }
        }
    }

    public void i(String tag, String msg) {
        if (enable && level <= Log.INFO) {
            if (logImpl == null) {
                Log.i(tag, msg);
            } else {
                logImpl.i(tag, msg);
            }
        }
    }

    public void w(String tag, String msg) {
        if (enable && level <= Log.WARN) {
            if (logImpl == null) {
                Log.w(tag, msg);
            } else {
                logImpl.w(tag, msg);
            }
        }
    }

    public void e(String tag, String msg) {
        if (enable && level <= Log.ERROR) {
            if (logImpl == null) {
                Log.e(tag, msg);
            } else {
                logImpl.e(tag, msg);
            }
        }
    }

    public void v(String tag, String msg, Throwable tr) {
        if (enable && level <= Log.VERBOSE) {
            if (logImpl == null) {
                Log.v(tag, msg, tr);
            } else {
                // ILog has no Throwable parameter, so the trace is appended after a newline to the
                // message.
                logImpl.v(tag, msg + '\n' + Log.getStackTraceString(tr));
            }
        }
    }

    public void d(String tag, String msg, Throwable tr) {
        if (enable && level <= Log.DEBUG) {
            if (logImpl == null) {
                Log.d(tag, msg, tr);
            } else {
                logImpl.d(tag, msg + '\n' + Log.getStackTraceString(tr));
            }
        }
    }

    public void w(String tag, String msg, Throwable tr) {
        if (enable && level <= Log.WARN) {
            if (logImpl == null) {
                Log.w(tag, msg, tr);
            } else {
                logImpl.w(tag, msg + '\n' + Log.getStackTraceString(tr));
            }
        }
    }

    public void i(String tag, String msg, Throwable tr) {
        if (enable && level <= Log.INFO) {
            if (logImpl == null) {
                Log.i(tag, msg, tr);
            } else {
                logImpl.i(tag, msg + '\n' + Log.getStackTraceString(tr));
            }
        }
    }

    public void e(String tag, String msg, Throwable tr) {
        if (enable && level <= Log.ERROR) {
            if (logImpl == null) {
                Log.e(tag, msg, tr);
            } else {
                logImpl.e(tag, msg + '\n' + Log.getStackTraceString(tr));
            }
        }
    }

}
