// Stand-in for media3's Format (obfuscated s0.o_2): the fields the code reads, built from s0.n_2.
package s0;

import java.util.Collections;
import java.util.List;

public final class o_2 {
    /** id */
    public final String a;
    /** language */
    public final String d;
    /** selectionFlags */
    public final int e;
    /** sampleMimeType */
    public final String m;
    /** initializationData */
    public final List<byte[]> p;
    /** accessibilityChannel */
    public final int F;

    public o_2(n_2 builder) {
        this.a = builder.a;
        this.d = builder.d;
        this.e = builder.e;
        this.m = builder.l;
        this.p = builder.o == null ? Collections.emptyList() : builder.o;
        this.F = builder.E;
    }
}
