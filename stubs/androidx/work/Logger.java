// Stand-in for WorkManager's androidx.work.Logger: only its log tag helper, which prefixes "WM-" and keeps
// the tag within Android's 23-character limit.
package androidx.work;

public abstract class Logger {
    private static final String TAG_PREFIX = "WM-";
    private static final int MAX_TAG_LENGTH = 23;
    private static final int MAX_PREFIXED_TAG_LENGTH = MAX_TAG_LENGTH - TAG_PREFIX.length();

    public static String tagWithPrefix(String tag) {
        return TAG_PREFIX + (tag.length() >= MAX_PREFIXED_TAG_LENGTH ? tag.substring(0, MAX_PREFIXED_TAG_LENGTH) : tag);
    }
}
