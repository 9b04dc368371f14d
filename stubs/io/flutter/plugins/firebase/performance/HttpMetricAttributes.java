// Stand-in for FlutterFire firebase_performance's pigeon class HttpMetricAttributes (no registry serves it).
package io.flutter.plugins.firebase.performance;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public final class HttpMetricAttributes {
    private final Long httpResponseCode;
    private final Long requestPayloadSize;
    private final Long responsePayloadSize;
    private final String responseContentType;
    private final Map<?, ?> attributes;

    public HttpMetricAttributes(Long httpResponseCode, Long requestPayloadSize, Long responsePayloadSize,
                                String responseContentType, Map<?, ?> attributes) {
        this.httpResponseCode = httpResponseCode;
        this.requestPayloadSize = requestPayloadSize;
        this.responsePayloadSize = responsePayloadSize;
        this.responseContentType = responseContentType;
        this.attributes = attributes;
    }

    public List<Object> toList() {
        return Arrays.asList(httpResponseCode, requestPayloadSize, responsePayloadSize, responseContentType, attributes);
    }
}
