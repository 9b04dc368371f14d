// Stand-in for an RxAndroidBle connection-state type (obfuscated as Q7.D_2); only used as a type here.
package Q7;

public interface D_2 {
}
