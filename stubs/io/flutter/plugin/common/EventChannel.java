// Stand-in for Flutter's io.flutter.plugin.common.EventChannel: only its EventSink, where a stream's
// events to Dart go.
package io.flutter.plugin.common;

public final class EventChannel {
    private EventChannel() {
    }

    public interface EventSink {
        void success(Object event);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void endOfStream();
    }
}
