// Stand-in for a dagger Provider of RxAndroidBle (obfuscated as M7.c_2).
package M7;

public interface c_2 {
    Object get();
}
