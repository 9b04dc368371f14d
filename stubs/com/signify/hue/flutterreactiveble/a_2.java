// Stands for one of flutter_reactive_ble's Kotlin lambdas (obfuscated a_2; no registry serves the plugin)
// that the plugin's RxJava subscriptions hand each emitted value or error to.
package com.signify.hue.flutterreactiveble;

public interface a_2 {
    void invoke(Object value);
}
