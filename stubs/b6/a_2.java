// Stand-in for Firebase's InstallationTokenResult (obfuscated as b6.a_2).
package b6;

public final class a_2 {
    /** token */
    public final String a;

    public a_2(String token) {
        a = token;
    }
}
