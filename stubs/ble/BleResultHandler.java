// Stands for one of flutter_reactive_ble's Kotlin lambdas (renamed ble.BleResultHandler; no registry serves
// the plugin) that the plugin's RxJava subscriptions hand each emitted value or error to.
package ble;

public interface BleResultHandler {
    void invoke(Object value);
}
