// Stand-in for the Flutter engine's io.flutter.embedding.engine.dart.DartExecutor: the engine's binary
// messenger. Platform handlers are kept per channel; messages from Dart arrive through dispatchFromDart,
// and messages that the platform sends towards Dart go to the Dart side that the console (stubs/console)
// sets, which stands in for the app's Dart code. With no Dart side, a send gets a null reply, as it does
// in Flutter when Dart has no handler on the channel.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DartExecutor implements BinaryMessenger {
    public static class DartEntrypoint {
        public final String pathToBundle;
        public final String dartEntrypointFunctionName;

        public DartEntrypoint(String pathToBundle, String dartEntrypointFunctionName) {
            this.pathToBundle = pathToBundle;
            this.dartEntrypointFunctionName = dartEntrypointFunctionName;
        }

        public static DartEntrypoint createDefault() {
            return new DartEntrypoint("flutter_assets", "main");
        }
    }

    /** What the Dart side of the stand-in does with a message that the platform sends. */
    public interface DartSide {
        void onMessage(String channel, ByteBuffer message, BinaryReply reply);
    }

    private final Map<String, BinaryMessageHandler> handlers = new ConcurrentHashMap<>();
    private final Map<String, Object> codecs = new ConcurrentHashMap<>();
    private volatile DartSide dartSide;
    private volatile DartEntrypoint entrypoint;

    /** Remembers the codec that a channel was created with, so that the Dart side can speak it. */
    public static void registerCodec(BinaryMessenger messenger, String channel, Object codec) {
        if (messenger instanceof DartExecutor) {
            ((DartExecutor) messenger).codecs.put(channel, codec);
        }
    }

    public Object codecOf(String channel) {
        return codecs.get(channel);
    }

    public void setDartSide(DartSide dartSide) {
        this.dartSide = dartSide;
    }

    public void executeDartEntrypoint(DartEntrypoint dartEntrypoint) {
        if (entrypoint != null) {
            throw new IllegalStateException("Attempted to run a DartExecutor that is already running.");
        }
        entrypoint = dartEntrypoint;
        java.util.function.Consumer<DartExecutor> runner = dartRunner;
        if (runner != null) {
            runner.accept(this);
        }
    }

    public void executeDartEntrypoint(DartEntrypoint dartEntrypoint, java.util.List<String> dartEntrypointArgs) {
        executeDartEntrypoint(dartEntrypoint);
    }

    /** The Dart VM of the stand-in: told of every entry point that an engine runs once it is set (by the console). */
    public static volatile java.util.function.Consumer<DartExecutor> dartRunner;

    /** The engine is destroyed: Dart stops and its messages no longer arrive. */
    public void onDetachedFromJNI() {
        dartSide = null;
        handlers.clear();
    }

    public boolean isExecutingDart() {
        return entrypoint != null;
    }

    public DartEntrypoint getEntrypoint() {
        return entrypoint;
    }

    /** Copies the bytes that a codec wrote (its position is the size, as the engine reads it). */
    static ByteBuffer delivered(ByteBuffer message) {
        if (message == null) {
            return null;
        }
        ByteBuffer source = message.duplicate();
        int size = source.position();
        source.flip();
        ByteBuffer copy = ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
        copy.put(source);
        copy.flip();
        return copy;
    }

    @Override
    public void send(String channel, ByteBuffer message) {
        send(channel, message, null);
    }

    @Override
    public void send(String channel, ByteBuffer message, BinaryReply callback) {
        DartSide side = dartSide;
        BinaryReply reply = r -> {
            if (callback != null) {
                callback.reply(delivered(r));
            }
        };
        if (side == null) {
            reply.reply(null);
        } else {
            side.onMessage(channel, delivered(message), reply);
        }
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /** A message from Dart: handed to the platform handler of its channel, or answered null when none is set. */
    public void dispatchFromDart(String channel, ByteBuffer message, BinaryReply reply) {
        BinaryMessageHandler handler = handlers.get(channel);
        BinaryReply delivering = r -> reply.reply(delivered(r));
        if (handler == null) {
            delivering.reply(null);
            return;
        }
        handler.onMessage(delivered(message), delivering);
    }
}
