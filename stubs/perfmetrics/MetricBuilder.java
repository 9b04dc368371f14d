// Stands for Firebase Performance's TraceMetric.Builder (no Maven Central jar serves it).
package perfmetrics;

public interface MetricBuilder {
    Object buildMetric();
}
