// Stands for the metric messages of Firebase Performance's PerfMetric (trace, network request or gauge
// metric; renamed perfproto.MetricPayload): what one PerfMetric carries.
package perfproto;

public interface MetricPayload {
}
