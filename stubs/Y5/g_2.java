// Stand-in for Firebase's HeartBeatInfo.HeartBeat (obfuscated as Y5.g_2).
package Y5;

public enum g_2 {
    NONE(0),
    SDK(1),
    GLOBAL(2),
    COMBINED(3);

    public final int code;

    g_2(int code) {
        this.code = code;
    }
}
