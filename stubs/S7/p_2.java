// Stand-in for RxAndroidBle's connection operation queue (obfuscated as S7.p_2); only used as a type here.
package S7;

public interface p_2 {
}
