// Stand-in for Firebase Crashlytics' StackTraceTrimmingStrategy (obfuscated Q.v_2).
package Q;

public interface v_2 {
    StackTraceElement[] e(StackTraceElement[] elements);
}
