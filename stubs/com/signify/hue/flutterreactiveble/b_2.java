// Stands for one of flutter_reactive_ble's Kotlin lambdas (obfuscated b_2; no registry serves the plugin)
// that the plugin's RxJava subscriptions hand each emitted value or error to.
package com.signify.hue.flutterreactiveble;

public interface b_2 {
    void invoke(Object value);
}
