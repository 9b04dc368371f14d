// Stand-in for a flutter_reactive_ble lambda holder (obfuscated G5.q_2): b is the captured device id.
package G5;

public final class q_2 {
    public final Object b;

    public q_2(Object b) {
        this.b = b;
    }
}
