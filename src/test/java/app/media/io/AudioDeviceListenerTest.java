/*
 * Checks that a kind 1 AudioDeviceListener, given a ConnectionFactory over a DartConsole's
 * messenger, sends each added or removed batch as one message holding a list of device maps. Test
 * devices come from Robolectric's AudioDeviceInfoBuilder, with port arrays filled by reflection.
 */
package app.media.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import audio.ConnectionFactory;
import console.DartConsole;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.util.ReflectionHelpers;

/** Kind 1 tells Dart which audio devices came and went, each as its map, on the audio manager's channel. */
@RunWith(RobolectricTestRunner.class)
public class AudioDeviceListenerTest {
    /** A stereo 48 kHz PCM output of this type (the builder leaves the port's arrays unset). */
    private static AudioDeviceInfo device(int type) {
        AudioDeviceInfo device = AudioDeviceInfoBuilder.newBuilder().setType(type).build();
        // The arrays belong to the port object in mPort, so they are written there rather than on
        // the device.
        Object port = ReflectionHelpers.getField(device, "mPort");
        ReflectionHelpers.setField(port, "mSamplingRates", new int[] {48000});
        ReflectionHelpers.setField(port, "mChannelMasks", new int[] {AudioFormat.CHANNEL_OUT_STEREO});
        // An empty array rather than an unset one, so the port has a value for every array.
        ReflectionHelpers.setField(port, "mChannelIndexMasks", new int[0]);
        ReflectionHelpers.setField(port, "mFormats", new int[] {AudioFormat.ENCODING_PCM_16BIT});
        return device;
    }

    @Test
    public void addedAndRemovedDevicesAreSentWithTheirMaps() {
        DartConsole app = new DartConsole(System.out);
        AudioDeviceInfo buds = device(AudioDeviceInfo.TYPE_BLUETOOTH_A2DP);
        AudioDeviceInfo speaker = device(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER);
        AudioDeviceListener listener = new AudioDeviceListener(new ConnectionFactory(app.messenger), 1);
        listener.onAudioDevicesAdded(new AudioDeviceInfo[] {buds, speaker});
        listener.onAudioDevicesRemoved(new AudioDeviceInfo[] {buds});
        String channel = "event com.ryanheise.android_audio_manager ";
        // Events on other channels are filtered out; one message per listener call must remain.
        List<String> sent = app.events.stream().filter(e -> e.startsWith(channel)).collect(Collectors.toList());
        assertEquals(2, sent.size());
        String added = sent.get(0);
        String removed = sent.get(1);
        // The A2DP type constant is 8 and the built-in speaker's is 2. The stereo mask gives
        // channel count 2, and the removed message must carry only the type 8 device.
        assertTrue(added, added.startsWith(channel + "onAudioDevicesAdded [[{") && added.contains("type: 8")
                && added.contains("type: 2") && added.contains("sampleRates: [48000]") && added.contains("channelCounts: [2]"));
        assertTrue(removed, removed.startsWith(channel + "onAudioDevicesRemoved [[{") && removed.contains("type: 8")
                && !removed.contains("type: 2"));
    }
}
