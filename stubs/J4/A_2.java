// Stand-in for a dagger Provider of RxAndroidBle (obfuscated as J4.A_2).
package J4;

public interface A_2 {
    Object get();
}
