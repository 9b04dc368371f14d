// Stand-in for FlutterFire firebase_performance's pigeon class HttpMetricOptions (no registry serves it).
package io.flutter.plugins.firebase.performance;

public final class HttpMetricOptions {
    private final String url;
    private final HttpMethod httpMethod;

    public HttpMetricOptions(String url, HttpMethod httpMethod) {
        this.url = url;
        this.httpMethod = httpMethod;
    }

    public String getUrl() { return url; }

    public HttpMethod getHttpMethod() { return httpMethod; }
}
