// Stand-in for FlutterFire firebase_performance's pigeon enum io.flutter.plugins.firebase.performance.HttpMethod (no registry serves it).
package io.flutter.plugins.firebase.performance;

public enum HttpMethod {
    CONNECT(0), DELETE(1), GET(2), HEAD(3), OPTIONS(4), PATCH(5), POST(6), PUT(7), TRACE(8);

    private final int raw;

    HttpMethod(int raw) {
        this.raw = raw;
    }

    public final int getRaw() {
        return raw;
    }
}
