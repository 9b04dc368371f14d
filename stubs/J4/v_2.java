// Stand-in for a dagger Provider of RxAndroidBle (obfuscated as J4.v_2).
package J4;

public interface v_2 {
    Object get();
}
