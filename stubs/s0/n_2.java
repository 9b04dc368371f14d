// Stand-in for media3's Format.Builder (obfuscated s0.n_2): the fields the code sets.
package s0;

import java.util.List;

public final class n_2 {
    /** id */
    public String a;
    /** language */
    public String d;
    /** selectionFlags */
    public int e;
    /** sampleMimeType */
    public String l;
    /** initializationData */
    public List<byte[]> o;
    /** accessibilityChannel */
    public int E = -1;
}
