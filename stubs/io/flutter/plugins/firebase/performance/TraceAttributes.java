// Stand-in for FlutterFire firebase_performance's pigeon class TraceAttributes (no registry serves it).
package io.flutter.plugins.firebase.performance;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public final class TraceAttributes {
    private final Map<?, ?> metrics;
    private final Map<?, ?> attributes;

    public TraceAttributes(Map<?, ?> metrics, Map<?, ?> attributes) {
        this.metrics = metrics;
        this.attributes = attributes;
    }

    public List<Object> toList() { return Arrays.asList(metrics, attributes); }
}
