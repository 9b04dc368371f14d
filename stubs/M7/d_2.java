// Stand-in for a dagger Provider of RxAndroidBle (obfuscated as M7.d_2).
package M7;

public interface d_2 {
    Object get();
}
