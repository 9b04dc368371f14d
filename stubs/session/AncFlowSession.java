// Stands for Firebase Performance's DeviceCacheManager (no Maven Central jar serves it), as the
// renamed code calls it: its preferences, opened once a context is set.
package session;

import android.content.SharedPreferences;

public class AncFlowSession {
    public volatile SharedPreferences sharedPreferences;
}
