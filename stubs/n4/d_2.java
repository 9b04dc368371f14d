// Stand-in for Play services' cloud messaging result continuation (obfuscated as n4.d_2).
package n4;

public final class d_2 {
    /** the shared instance */
    public static final d_2 b = new d_2();

    private d_2() {
    }
}
