// Stands for Firebase Performance's TraceMetric (no Maven Central jar serves it): a named trace.
package perfmetrics;

public class MetricRecord {
    public final String name;

    public MetricRecord(String name) {
        this.name = name;
    }
}
