// Stand-in for Firebase Performance's com.google.firebase.perf.util.Clock (shipped under the obfuscated name
// androidx.lifecycle.N_2): a() gives a Timer started now.
package androidx.lifecycle;

import com.google.firebase.perf.util.l_2;

public final class N_2 {
    public l_2 a() {
        return new l_2();
    }
}
