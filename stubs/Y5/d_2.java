// Stand-in for Firebase's DefaultHeartBeatController (obfuscated as Y5.d_2).
package Y5;

public final class d_2 implements h_2 {
    /** storage provider */
    public final a6.b_2 a;

    public d_2(a6.b_2 storage) {
        a = storage;
    }
}
