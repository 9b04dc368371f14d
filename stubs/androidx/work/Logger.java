// Stand-in for WorkManager's androidx.work.Logger: its log tag helper, which prefixes "WM-" and keeps
// the tag within Android's 23-character limit, and the process-wide logger (logcat at DEBUG unless set).
package androidx.work;

import android.util.Log;

public abstract class Logger {
    private static final String TAG_PREFIX = "WM-";
    private static final int MAX_TAG_LENGTH = 23;
    private static final int MAX_PREFIXED_TAG_LENGTH = MAX_TAG_LENGTH - TAG_PREFIX.length();
    private static final Object LOCK = new Object();
    private static Logger logger;

    public static String tagWithPrefix(String tag) {
        return TAG_PREFIX + (tag.length() >= MAX_PREFIXED_TAG_LENGTH ? tag.substring(0, MAX_PREFIXED_TAG_LENGTH) : tag);
    }

    public static Logger get() {
        synchronized (LOCK) {
            if (logger == null) {
                logger = new LogcatLogger(Log.DEBUG);
            }
            return logger;
        }
    }

    public abstract void debug(String tag, String message);

    /** Logs to logcat the messages at or above its level. */
    public static class LogcatLogger extends Logger {
        private final int loggingLevel;

        public LogcatLogger(int loggingLevel) {
            this.loggingLevel = loggingLevel;
        }

        @Override
        public void debug(String tag, String message) {
            if (loggingLevel <= Log.DEBUG) {
                Log.d(tag, message);
            }
        }
    }
}
