// Stand-in for an RxAndroidBle component interface (obfuscated as o2.b_2); no members are called.
package o2;

public interface b_2 {
}
