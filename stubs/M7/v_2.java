// Stand-in for RxAndroidBle's RxBleConnection.RxBleConnectionState (obfuscated M7.v_2; the code also names
// it app.connectivity.ConnectionState).
package M7;

public enum v_2 {
    CONNECTING, CONNECTED, DISCONNECTED, DISCONNECTING
}
