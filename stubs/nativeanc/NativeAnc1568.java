// Stands for the native library "native-anc-1568" (libnative-anc-1568.so), which no registry serves.
// It is a Robolectric shadow of app.nativebridge.NativeBridge: loading the class "loads" this
// library (the shadow's static initializer replaces the class's System.loadLibrary call, which a
// JVM cannot satisfy), and the eight native entry points run here. Nothing in the tree calls them,
// so nothing defines their results: the int calls report status 0 (done) and the array calls hand
// back the arguments they were given, in order.
package nativeanc;

import app.nativebridge.NativeBridge;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeBridge.class)
public class NativeAnc1568 {
    private static boolean loaded;

    @Implementation
    protected static void __staticInitializer__() {
        loaded = true;
    }

    /** True once NativeBridge has been initialized, which loads this library. */
    public static boolean isLoaded() {
        return loaded;
    }

    @Implementation
    protected static int a(String value) {
        return 0;
    }

    @Implementation
    protected static Object[] g(String first, int second, int third, String fourth) {
        return new Object[] {first, second, third, fourth};
    }

    @Implementation
    protected static int d() {
        return 0;
    }

    @Implementation
    protected static int e() {
        return 0;
    }

    @Implementation
    protected static int f() {
        return 0;
    }

    @Implementation
    protected static int h(int first, String second, int third) {
        return 0;
    }

    @Implementation
    protected static Object[] b(int first, int second, int third, int fourth, int fifth, float sixth, float seventh,
            short eighth, String ninth, String tenth, String eleventh, String twelfth, String thirteenth,
            String fourteenth, String fifteenth, String sixteenth, String seventeenth, String eighteenth,
            String nineteenth, String twentieth, String twentyFirst, String twentySecond, String twentyThird,
            String twentyFourth, String twentyFifth, String twentySixth) {
        return new Object[] {first, second, third, fourth, fifth, sixth, seventh, eighth, ninth, tenth, eleventh,
                twelfth, thirteenth, fourteenth, fifteenth, sixteenth, seventeenth, eighteenth, nineteenth, twentieth,
                twentyFirst, twentySecond, twentyThird, twentyFourth, twentyFifth, twentySixth};
    }

    @Implementation
    protected static Object[] c(int first, int second, int third, String fourth, String fifth, String sixth) {
        return new Object[] {first, second, third, fourth, fifth, sixth};
    }
}
