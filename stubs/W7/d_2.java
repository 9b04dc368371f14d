// Stand-in for a dagger Provider of RxAndroidBle's connection components (obfuscated as W7.d_2).
package W7;

public interface d_2 {
    Object get();
}
