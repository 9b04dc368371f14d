// Stand-in for Firebase Cloud Messaging's com.google.firebase.messaging.FirebaseMessaging, under the obfuscated
// member names the code calls: i(enabled) is setAutoInitEnabled, e its AutoInit (i() = isEnabled), l a static
// that the topic subscribe/unsubscribe continuations read (only so that the class is set up; the value is unused).
package com.google.firebase.messaging;

public final class FirebaseMessaging {
    public static final class AutoInit {
        private volatile boolean enabled = true;

        public boolean i() {
            return enabled;
        }
    }

    public static Object l;

    private static final FirebaseMessaging instance = new FirebaseMessaging();

    public final AutoInit e = new AutoInit();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public void i(boolean enabled) {
        e.enabled = enabled;
    }
}
