// Stand-in for Firebase Performance's com.google.firebase.perf.util.Timer (obfuscated l_2): `a` is the wall
// clock time in microseconds when the timer was last reset, g() resets it to now.
package com.google.firebase.perf.util;

import java.util.concurrent.TimeUnit;

public final class l_2 {
    public long a;

    public l_2() {
        g();
    }

    public void g() {
        a = TimeUnit.MILLISECONDS.toMicros(System.currentTimeMillis());
    }
}
