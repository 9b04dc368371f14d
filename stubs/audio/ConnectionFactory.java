// Stand-in for the audio_session Flutter plugin's AndroidAudioManager singleton (obfuscated as
// audio.ConnectionFactory): it calls Dart on the plugin's method channel, the arguments going as one list.
package audio;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Arrays;

public class ConnectionFactory {
    private final MethodChannel channel;

    public ConnectionFactory(BinaryMessenger messenger) {
        channel = new MethodChannel(messenger, "com.ryanheise.android_audio_manager");
    }

    /** invokeMethod(method, args...): sends the call with the arguments as one list. */
    public void invokeMethod(String method, Object[] args) {
        channel.invokeMethod(method, new ArrayList<>(Arrays.asList(args)));
    }
}
