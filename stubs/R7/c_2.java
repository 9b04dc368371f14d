// Stand-in for RxAndroidBle's RxBleGattCallback (obfuscated as R7.c_2); only used as a type here.
package R7;

public interface c_2 {
}
