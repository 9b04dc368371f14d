// Stands for a bundled Flutter plugin's object that owns a MethodChannel (outside code, renamed
// channelhost.MethodChannelHost): the channel its calls to Dart go out on.
package channelhost;

import io.flutter.plugin.common.MethodChannel;

public class MethodChannelHost {
    public final MethodChannel methodChannel;

    public MethodChannelHost(MethodChannel methodChannel) {
        this.methodChannel = methodChannel;
    }
}
