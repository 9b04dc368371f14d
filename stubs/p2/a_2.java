// Stand-in for a dagger Provider of RxAndroidBle (obfuscated as p2.a_2).
package p2;

public interface a_2 {
    Object get();
}
