// Stands for com.microsoft.identity.common.logging.Logger of the Microsoft identity library (not on
// Maven Central): writes to Android's log.
package com.microsoft.identity.common.logging;

import android.util.Log;

public final class Logger {
    private Logger() {}

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void verbose(String tag, String message) {
        Log.v(tag, message);
    }
}
