// Stand-in for media3's AudioDeviceInfoApi23 (obfuscated B0.l_2): a wrapper of the platform device audio is
// routed to.
package B0;

import android.media.AudioDeviceInfo;

public final class l_2 {
    public final AudioDeviceInfo a;

    public l_2(AudioDeviceInfo audioDeviceInfo) {
        this.a = audioDeviceInfo;
    }
}
