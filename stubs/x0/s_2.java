// Stand-in for media3's HttpDataSource.CleartextNotPermittedException (obfuscated x0.s_2).
package x0;

public final class s_2 extends i_2 {
    public s_2() {
        super(null, 2007);
    }
}
