// Stand-in for RxAndroidBle's client state (obfuscated V7.f_2), used here only as a type.
package V7;

public class f_2 {
}
