// Stand-in for media3's AudioCapabilities (obfuscated B0.f_2): the encodings and the maximum channel count the
// audio output takes, read from the route (a Bluetooth output takes plain PCM only) and from the sticky HDMI
// audio plug broadcast.
package B0;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;

import java.util.Arrays;
import java.util.TreeSet;

public final class f_2 {
    private static final int DEFAULT_MAX_CHANNEL_COUNT = 10;

    /** supported encodings, ascending */
    public final int[] a;
    /** maximum channel count */
    public final int b;

    public f_2(int[] supportedEncodings, int maxChannelCount) {
        this.a = supportedEncodings;
        this.b = maxChannelCount;
    }

    /** getCapabilitiesInternal(context, audioAttributes, routedDevice) */
    public static f_2 c(Context context, s0.e_2 audioAttributes, l_2 routedDevice) {
        // The audioAttributes argument is never read in this stub, while media3 uses the
        // attributes to ask the platform which encodings it can play directly; here the result
        // comes only from the Bluetooth route check and the sticky HDMI plug broadcast.
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (isBluetoothConnected(audioManager, routedDevice)) {
            return new f_2(new int[] {AudioFormat.ENCODING_PCM_16BIT}, 2);
        }
        TreeSet<Integer> encodings = new TreeSet<>();
        encodings.add(AudioFormat.ENCODING_PCM_16BIT);
        int maxChannelCount = DEFAULT_MAX_CHANNEL_COUNT;
        Intent intent = context.registerReceiver(null, new IntentFilter(AudioManager.ACTION_HDMI_AUDIO_PLUG));
        if (intent != null && intent.getIntExtra(AudioManager.EXTRA_AUDIO_PLUG_STATE, 0) == 1) {
            int[] fromExtra = intent.getIntArrayExtra(AudioManager.EXTRA_ENCODINGS);
            if (fromExtra != null) {
                for (int encoding : fromExtra) {
                    encodings.add(encoding);
                }
            }
            maxChannelCount = intent.getIntExtra(AudioManager.EXTRA_MAX_CHANNEL_COUNT, DEFAULT_MAX_CHANNEL_COUNT);
        }
        return new f_2(encodings.stream().mapToInt(Integer::intValue).toArray(), maxChannelCount);
    }

    private static boolean isBluetoothConnected(AudioManager audioManager, l_2 routedDevice) {
        AudioDeviceInfo[] devices = routedDevice == null
                ? audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)
                : new AudioDeviceInfo[] {routedDevice.a};
        for (AudioDeviceInfo device : devices) {
            int type = device.getType();
            if (type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP || type == AudioDeviceInfo.TYPE_BLE_HEADSET
                    || type == AudioDeviceInfo.TYPE_BLE_SPEAKER || type == AudioDeviceInfo.TYPE_BLE_BROADCAST) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof f_2 && b == ((f_2) o).b && Arrays.equals(a, ((f_2) o).a);
    }

    @Override
    public int hashCode() {
        return 31 * b + Arrays.hashCode(a);
    }
}
