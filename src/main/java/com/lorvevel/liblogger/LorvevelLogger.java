package com.lorvevel.liblogger;

import android.util.Log;

/**
 * The SDK's log. Lines go to Android's log under the caller's tag when their priority (Android's
 * {@link Log#DEBUG}, {@link Log#INFO}, {@link Log#ERROR}) is at least the level set with
 * {@link #setLogLevel(int)}: 1 logs everything, 6 only errors. The level is shared by every
 * logger of the SDK.
 */
public class LorvevelLogger {
    private static final LorvevelLogger INSTANCE = new LorvevelLogger("");
    private static volatile int logLevel = Log.DEBUG;

    /** Put before every line, so that the lines of one device's logger can be told apart. */
    private final String prefix;

    LorvevelLogger(String prefix) {
        this.prefix = prefix;
    }

    public static LorvevelLogger getInstance() {
        return INSTANCE;
    }

    public void setLogLevel(int level) {
        logLevel = level;
    }

    public void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg);
    }

    public void i(String tag, String msg) {
        log(Log.INFO, tag, msg);
    }

    public void e(String tag, String msg) {
        log(Log.ERROR, tag, msg);
    }

    /** Logs an exception with its stack trace. */
    public void e(Throwable throwable) {
        if (Log.ERROR >= logLevel) {
            Log.e("LorvevelSDK", this.prefix + throwable, throwable);
        }
    }

    private void log(int priority, String tag, String msg) {
        if (priority >= logLevel) {
            Log.println(priority, tag, this.prefix + msg);
        }
    }
}
