// Stand-in for Firebase's HeartBeatInfoStorage (obfuscated as Y5.l_2): the last send time per tag.
package Y5;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class l_2 {
    /** GLOBAL tag */
    public static final String b = "fire-global";

    /** HEART_BEAT_COUNT_TAG: the key of the number of stored heartbeats */
    public static final c0.e_2 c = new c0.e_2("fire-count");

    /** the background runner that stores heartbeats */
    public final Runner a;
    private final Map<String, String> lastSent = new HashMap<>();

    public l_2(Runner runner) {
        a = runner;
    }

    /** the UTC date of a time, as the storage keys heartbeats by day */
    public synchronized String b(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.UK);
        format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    /** shouldSendHeartBeat(tag, millis): at most once per day and tag; records the day. */
    public synchronized boolean e(String tag, long millis) {
        String day = b(millis);
        if (day.equals(lastSent.get(tag))) {
            return false;
        }
        lastSent.put(tag, day);
        return true;
    }

    public interface Runner {
        void a(Runnable task);
    }

    synchronized void store(String date) {
        lastSent.put(b, date);
    }
}
