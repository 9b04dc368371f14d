// Stand-in for the app's Dart side (not in this tree). It starts the app as Android would, under
// Robolectric: it launches MainActivity and creates, starts and binds the service that the activity starts
// and binds. Then it reads lines, each one call as Dart would make it: `<channel> <json>` for a message
// channel, `<channel> <method> <json>` for a method channel. It encodes the call with the codec of the
// channel's platform side, sends it through the engine's messenger, prints the decoded reply, and prints
// every message that the plugins send towards Dart (events, logs) as it comes. JSON numbers without a
// fraction are Dart ints (Long); {"$bytes":[1,2]} is a Uint8List and {"$tag":129,"$value":...} a value of a
// codec's custom type (its tag byte followed by its encoded value). It knows no channel by name.
// It also plays the device and the Dart VM: it starts the services that the app asks Android to start,
// and every Flutter engine that runs an entry point later (a background engine) gets the console as its
// Dart side too, numbered from 1 (the activity's engine is 0). Lines that start with `@` act on the device:
// `@location <lat> <lng>` moves it (Play services' geofencing stand-in), `@grant <permission>` grants a
// permission, `@engine <n>` sends the following calls to engine n, `@taskRemoved` removes the app's task,
// `@effect`, `@decoder` and `@outputDevice` add an audio effect, a media decoder and an output device,
// `@configuration <language tags>` changes the activity's configuration to those locales, `@headphones
// <address> <name>` makes the headphones stand-in (bonded, on A2DP, answering on RFCOMM), `@leAudio <address> <name>`
// the same on LE Audio (answering over GATT), `@chip` sets their chip, `@partner` gives them a partner earbud.
package console;

import android.app.Application;
import android.content.ComponentName;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import com.google.android.gms.location.GeofencingClient;
import android.content.res.Configuration;
import android.os.LocaleList;
import android.os.Looper;
import com.galvemex.chb.control.MainActivity;
import com.galvemex.chb.control.find_headphones.NotificationService;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodCodec;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.common.StandardMethodCodec;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicReference;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

public class DartConsole {
    /** A custom-typed value: its tag byte, then its value. */
    private static final class Tagged {
        final int tag;
        final Object value;

        Tagged(int tag, Object value) {
            this.tag = tag;
            this.value = value;
        }
    }

    /** Writes the console's values in the standard format, with custom tags where the line asks for them. */
    private static final class LineCodec extends StandardMessageCodec {
        @Override
        protected void writeValue(ByteArrayOutputStream stream, Object value) {
            if (value instanceof Tagged) {
                stream.write(((Tagged) value).tag);
                writeValue(stream, ((Tagged) value).value);
            } else {
                super.writeValue(stream, value);
            }
        }

        ByteBuffer encodeCall(String method, Object arguments) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            writeValue(stream, method);
            writeValue(stream, arguments);
            ByteBuffer buffer = ByteBuffer.allocateDirect(stream.size());
            buffer.put(stream.toByteArray());
            return buffer;
        }
    }

    private static final LineCodec LINE_CODEC = new LineCodec();

    public final ActivityController<MainActivity> activity;
    public final ServiceController<NotificationService> service;
    public final DartExecutor messenger;
    /** The Dart sides of the engines: 0 is the activity's, then every engine started later. */
    public final List<DartExecutor> engines = Collections.synchronizedList(new ArrayList<>());
    private volatile DartExecutor target;
    /** The app's services that are running, by class name. */
    private static final Map<String, ServiceController<? extends Service>> running = new LinkedHashMap<>();
    /** Every message sent towards Dart, as printed. */
    public final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private final PrintStream out;
    /** Whether the last call got no reply at all (no handler), as opposed to a reply holding null. */
    private volatile boolean lastReplyEmpty;

    /** Starts the app: the service that MainActivity binds, then the activity itself. */
    public DartConsole(PrintStream out) {
        this.out = out;
        Application app = RuntimeEnvironment.getApplication();
        VorbisMedia.install();
        service = Robolectric.buildService(NotificationService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, NotificationService.class), service.get().onBind(null));
        activity = Robolectric.buildActivity(MainActivity.class).setup();
        // Robolectric lists the intent of bindService among the started services too: the service is
        // started once, for MainActivity's startService.
        Intent started = shadowOf(app).getNextStartedService();
        if (started != null) {
            service.withIntent(started).startCommand(0, 1);
        }
        while (shadowOf(app).getNextStartedService() != null) {
            // drained
        }
        running.clear();
        GeofencingClient.reset();
        running.put(NotificationService.class.getName(), service);
        // The device has Play services installed.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(playServices);
        messenger = activity.get().getFlutterEngine().getDartExecutor();
        target = messenger;
        attach(messenger);
        DartExecutor.dartRunner = executor -> {
            attach(executor);
            print("started " + executor.getEntrypoint().dartEntrypointFunctionName + " on engine " + (engines.size() - 1));
        };
        idle(100);
    }

    private void attach(DartExecutor executor) {
        engines.add(executor);
        executor.setDartSide((channel, message, reply) -> toDart(executor, channel, message, reply));
    }

    /** Android starts the services that the app asked it to start, and ends those that stopped themselves. */
    @SuppressWarnings("unchecked")
    private static void runServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent() == null ? null : intent.getComponent().getClassName();
            if (name == null) {
                continue;
            }
            ServiceController<? extends Service> controller = running.get(name);
            try {
                if (controller == null) {
                    controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                    running.put(name, controller);
                }
                controller.withIntent(intent).startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                System.err.println("no service " + name);
            }
        }
        running.values().removeIf(controller -> {
            if (shadowOf(controller.get()).isStoppedBySelf()) {
                controller.destroy();
                return true;
            }
            return false;
        });
    }

    /** Whether Android runs this service of the app now. */
    public static boolean isRunning(Class<? extends Service> service) {
        return running.containsKey(service.getName());
    }

    /** Runs the app until an event that starts with this text has been sent towards Dart, for at most timeoutMs. */
    public boolean awaitEvent(String prefix, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        do {
            synchronized (events) {
                if (events.stream().anyMatch(line -> line.startsWith(prefix))) {
                    return true;
                }
            }
            idle(20);
        } while (System.currentTimeMillis() < end);
        return false;
    }

    /** Runs the main looper, with the simulated clock following real time, for about this many ms. */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            runServices();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    private void print(String text) {
        events.add(text);
        synchronized (out) {
            out.println(text);
        }
    }

    private void toDart(DartExecutor executor, String channel, ByteBuffer message, BinaryMessenger.BinaryReply reply) {
        Object codec = executor.codecOf(channel);
        if (codec instanceof MethodCodec) {
            MethodCall call = ((MethodCodec) codec).decodeMethodCall(message);
            print("event " + channel + " " + call.method + " " + format(call.arguments));
            reply.reply(((MethodCodec) codec).encodeSuccessEnvelope(null));
        } else if (codec instanceof MessageCodec) {
            @SuppressWarnings("unchecked")
            MessageCodec<Object> messageCodec = (MessageCodec<Object>) codec;
            Object value = messageCodec.decodeMessage(message);
            print("event " + channel + " " + format(value));
            reply.reply(value instanceof List ? messageCodec.encodeMessage(new ArrayList<>()) : null);
        } else {
            print("event " + channel + " (" + (message == null ? 0 : message.remaining()) + " bytes)");
            reply.reply(null);
        }
    }

    /** A configuration change of the activity to these locales (language tags, comma-separated, e.g. "fr-FR,en-US"). */
    public void configure(String languageTags) {
        Configuration config = new Configuration(activity.get().getResources().getConfiguration());
        config.setLocales(LocaleList.forLanguageTags(languageTags));
        activity.configurationChange(config);
        idle(50);
    }

    /** Sends one call and waits for its reply; returns the decoded reply (null for an empty one). */
    public Object call(String line) throws Exception {
        String[] parts = line.trim().split("\\s+", 2);
        String channel = parts[0];
        String rest = parts.length > 1 ? parts[1] : "";
        if (channel.startsWith("@")) {
            return device(channel, rest.isEmpty() ? new String[0] : rest.split("\\s+"));
        }
        DartExecutor messenger = target;
        Object codec = messenger.codecOf(channel);
        ByteBuffer encoded;
        if (codec instanceof MethodCodec) {
            String[] methodAndArgs = rest.split("\\s+", 2);
            Object arguments = methodAndArgs.length > 1 ? parse(methodAndArgs[1]) : null;
            MethodCall call = ((MethodCodec) codec).decodeMethodCall(flip(LINE_CODEC.encodeCall(methodAndArgs[0], arguments)));
            encoded = ((MethodCodec) codec).encodeMethodCall(call);
        } else {
            Object value = rest.isEmpty() ? null : parse(rest);
            encoded = LINE_CODEC.encodeMessage(value);
            if (codec instanceof MessageCodec && encoded != null) {
                @SuppressWarnings("unchecked")
                MessageCodec<Object> messageCodec = (MessageCodec<Object>) codec;
                encoded = messageCodec.encodeMessage(messageCodec.decodeMessage(flip(encoded)));
            }
        }
        AtomicReference<ByteBuffer[]> reply = new AtomicReference<>();
        messenger.dispatchFromDart(channel, encoded, r -> reply.set(new ByteBuffer[] {r}));
        long deadline = System.currentTimeMillis() + 30_000;
        while (reply.get() == null && System.currentTimeMillis() < deadline) {
            idle(20);
        }
        if (reply.get() == null) {
            throw new IllegalStateException("no reply from " + channel);
        }
        ByteBuffer bytes = reply.get()[0];
        lastReplyEmpty = bytes == null;
        if (bytes == null) {
            return null;
        }
        if (codec instanceof MethodCodec) {
            try {
                return ((MethodCodec) codec).decodeEnvelope(bytes);
            } catch (RuntimeException e) {
                return e;
            }
        }
        return codec instanceof MessageCodec ? ((MessageCodec<?>) codec).decodeMessage(bytes) : StandardMessageCodec.INSTANCE.decodeMessage(bytes);
    }

    /** A line that acts on the device rather than calling a channel. */
    private Object device(String command, String[] args) {
        switch (command) {
            case "@location":
                GeofencingClient.moveTo(Double.parseDouble(args[0]), Double.parseDouble(args[1]));
                break;
            case "@configuration":
                configure(args[0]);
                break;
            case "@taskRemoved":
                service.get().onTaskRemoved(activity.get().getIntent());
                break;
            case "@grant":
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(args);
                break;
            case "@engine":
                target = engines.get(Integer.parseInt(args[0]));
                break;
            case "@effect": // <type uuid> <name> / <implementor>: an audio effect that the phone has
                String[] names = String.join(" ", java.util.Arrays.copyOfRange(args, 1, args.length)).split("\\s*/\\s*", 2);
                android.media.audiofx.AudioEffect.Descriptor effect = new android.media.audiofx.AudioEffect.Descriptor(
                        args[0], java.util.UUID.randomUUID().toString(), android.media.audiofx.AudioEffect.EFFECT_AUXILIARY,
                        names[0], names.length > 1 ? names[1] : "");
                org.robolectric.shadows.ShadowAudioEffect.addEffect(effect);
                break;
            case "@decoder": // <name> <mime>: a media decoder that the phone has
                android.media.MediaFormat format = new android.media.MediaFormat();
                format.setString(android.media.MediaFormat.KEY_MIME, args[1]);
                org.robolectric.shadows.ShadowMediaCodecList.reset(); // the list the app has read is built again
                org.robolectric.shadows.ShadowMediaCodecList.addCodec(org.robolectric.shadows.MediaCodecInfoBuilder.newBuilder()
                        .setName(args[0]).setCapabilities(org.robolectric.shadows.MediaCodecInfoBuilder.CodecCapabilitiesBuilder
                                .newBuilder().setMediaFormat(format).build()).build());
                break;
            case "@outputDevice": // <type>: an audio output device is connected (AudioDeviceInfo.TYPE_*)
                shadowOf((android.media.AudioManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.AUDIO_SERVICE))
                        .addOutputDevice(org.robolectric.shadows.AudioDeviceInfoBuilder.newBuilder().setType(Integer.parseInt(args[0])).build(), true);
                break;
            case "@bluetooth": // <on|off>: the user turns the phone's Bluetooth on or off
                boolean on = args[0].equals("on");
                if (on) {
                    android.bluetooth.BluetoothAdapter.getDefaultAdapter().enable();
                } else {
                    android.bluetooth.BluetoothAdapter.getDefaultAdapter().disable();
                }
                RuntimeEnvironment.getApplication().sendBroadcast(new Intent(android.bluetooth.BluetoothAdapter.ACTION_STATE_CHANGED)
                        .putExtra(android.bluetooth.BluetoothAdapter.EXTRA_STATE,
                                on ? android.bluetooth.BluetoothAdapter.STATE_ON : android.bluetooth.BluetoothAdapter.STATE_OFF));
                break;
            case "@chip": // <AB155x|AB1562|AB1568|AB158x>: the chip type of the headphones (made now and later)
                headphones.Headphones.chipSetting = headphones.Headphones.Chip.valueOf(args[0]);
                if (headphones.Headphones.current != null) {
                    headphones.Headphones.current.chip = headphones.Headphones.chipSetting;
                }
                break;
            case "@headphones": // <address> <name>: bonded headphones linked on A2DP, answering on RFCOMM
                new headphones.Headphones(args[0], String.join(" ", java.util.Arrays.copyOfRange(args, 1, args.length))).pairAndLink().listen();
                break;
            case "@leAudio": // <address> <name>: bonded headphones linked on LE Audio, answering over GATT
                new headphones.Headphones(args[0], String.join(" ", java.util.Arrays.copyOfRange(args, 1, args.length))).linkLeAudio();
                break;
            case "@partner": // <address>: the headphones made last get a partner earbud (the other ear) at that address
                headphones.Headphones agent = headphones.Headphones.current;
                if (headphones.LeAudio.isLinked(agent.device)) { // an LE Audio pair: the partner on its own link
                    agent.leAudioPartner(args[0]);
                    break;
                }
                agent.pairWith(new headphones.Headphones(args[0], agent.defaultName));
                headphones.Headphones.current = agent;
                break;
            case "@battery": // <level>: the headphones made last run down or charge to that level and notify the phone
                headphones.Headphones.current.batteryChanged(Integer.parseInt(args[0]));
                break;
            default:
                throw new IllegalArgumentException("unknown " + command);
        }
        idle(100);
        return null;
    }

    private static ByteBuffer flip(ByteBuffer written) {
        ByteBuffer copy = written.duplicate();
        copy.flip();
        return copy;
    }

    static Object parse(String json) throws Exception {
        return convert(new JSONTokener(json).nextValue());
    }

    private static Object convert(Object json) throws Exception {
        if (json == JSONObject.NULL) {
            return null;
        } else if (json instanceof Integer) {
            return ((Integer) json).longValue();
        } else if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(convert(array.get(i)));
            }
            return list;
        } else if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            if (object.has("$tag")) {
                return new Tagged(object.getInt("$tag"), convert(object.opt("$value")));
            }
            if (object.has("$bytes")) {
                JSONArray array = object.getJSONArray("$bytes");
                byte[] bytes = new byte[array.length()];
                for (int i = 0; i < bytes.length; i++) {
                    bytes[i] = (byte) array.getInt(i);
                }
                return bytes;
            }
            Map<Object, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, convert(object.get(key)));
            }
            return map;
        }
        return json;
    }

    public static String format(Object value) {
        if (value instanceof byte[]) {
            StringBuilder text = new StringBuilder("<");
            for (byte b : (byte[]) value) {
                text.append(String.format("%02x", b));
            }
            return text.append('>').toString();
        } else if (value instanceof List) {
            List<String> items = new ArrayList<>();
            for (Object item : (List<?>) value) {
                items.add(format(item));
            }
            return "[" + String.join(", ", items) + "]";
        } else if (value instanceof Map) {
            List<String> items = new ArrayList<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                items.add(format(entry.getKey()) + ": " + format(entry.getValue()));
            }
            return "{" + String.join(", ", items) + "}";
        }
        return String.valueOf(value);
    }

    /** The console itself: runs under Robolectric and reads lines from standard input until it ends. */
    @RunWith(RobolectricTestRunner.class)
    public static class Start {
        @Test
        public void run() throws Exception {
            DartConsole console = new DartConsole(System.out);
            System.out.println("started " + console.activity.get().getClass().getName());
            // Standard input is read on its own thread, so that the app runs as Android would while the
            // console waits for a line: the main looper follows real time and started services run.
            BlockingQueue<String> lines = new LinkedBlockingQueue<>();
            String end = new String("end of input");
            Thread reader = new Thread(() -> {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                    for (String read; (read = in.readLine()) != null; ) {
                        lines.add(read);
                    }
                } catch (java.io.IOException e) {
                    System.err.println("standard input: " + e);
                }
                lines.add(end);
            }, "console input");
            reader.setDaemon(true);
            reader.start();
            String line;
            while ((line = lines.poll()) != end) {
                if (line == null) {
                    idle(20);
                    continue;
                }
                if (line.isBlank() || line.startsWith("#")) {
                    continue;
                }
                try {
                    Object reply = console.call(line);
                    console.print("reply " + (reply == null ? (console.lastReplyEmpty ? "(empty)" : "null") : format(reply)));
                } catch (Exception e) {
                    console.print("error " + e);
                }
                idle(300);
            }
            idle(300);
        }
    }

    public static void main(String[] args) {
        org.junit.runner.Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
