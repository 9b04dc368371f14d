// Stands for Firebase Performance's PerfMetric proto (renamed perfproto.PerfMetric): one metric sent to
// the transport; its builder takes the metric message.
package perfproto;

public final class PerfMetric {
    public final MetricPayload payload;

    private PerfMetric(MetricPayload payload) {
        this.payload = payload;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private MetricPayload payload;

        public Builder setPayload(MetricPayload payload) {
            this.payload = payload;
            return this;
        }

        public PerfMetric build() {
            return new PerfMetric(payload);
        }
    }
}
