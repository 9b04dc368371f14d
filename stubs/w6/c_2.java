// Stand-in for Firebase Remote Config's FirebaseRemoteConfigClientException (obfuscated w6.c_2).
package w6;

public class c_2 extends Exception {
    public c_2(String message, Throwable cause) {
        super(message, cause);
    }
}
