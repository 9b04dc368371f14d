/*
 * Loads a native library once, when the class is initialised, and exposes its functions as static
 * methods. Every method here is native, so its behaviour lies in that library.
 */
package app.nativebridge;

public abstract class NativeBridge {

    static {
        // If the library cannot be found, loadLibrary throws UnsatisfiedLinkError, class
        // initialisation fails, and none of these methods can be called.
        System.loadLibrary("native-anc-1568");
    }

    // Entry points implemented in the native library
    public static native int a(String value);

    public static native Object[] g(String first, int second, int third, String fourth);

    public static native int d();

    public static native int e();

    public static native int f();

    public static native int h(int first, String second, int third);

    public static native Object[] b(int first, int second, int third, int fourth, int fifth, float sixth, float seventh, short eighth, String ninth, String tenth, String eleventh, String twelfth, String thirteenth, String fourteenth, String fifteenth, String sixteenth, String seventeenth, String eighteenth, String nineteenth, String twentieth, String twentyFirst, String twentySecond, String twentyThird, String twentyFourth, String twentyFifth, String twentySixth);

    public static native Object[] c(int first, int second, int third, String fourth, String fifth, String sixth);
}
