// Stand-in for androidx.fragment's transition effect (obfuscated): o says whether the outgoing fragment's
// transition is the one used.
package androidx.fragment.app;

public class n_2 {
    public final boolean o;

    public n_2(boolean o) {
        this.o = o;
    }
}
