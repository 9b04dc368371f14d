// Stand-in for an RxAndroidBle dagger provider holder (obfuscated Q7.b_2): b gives the client state.
package Q7;

import V7.f_2;

public final class b_2 {
    public static final b_2 b = new b_2();

    public Object get() {
        return new f_2();
    }
}
