// Stand-in for media3's AudioCapabilitiesReceiver (obfuscated B0.k_2): the context, audio attributes and
// routed device the capabilities are worked out for, and d (onNewAudioCapabilities), which keeps new
// capabilities and tells the listener when they changed.
package B0;

import android.content.Context;

public final class k_2 {
    public interface Listener {
        void onAudioCapabilitiesChanged(f_2 audioCapabilities);
    }

    /** context */
    public final Context b;
    /** audioAttributes */
    public s0.e_2 j_2;
    /** routedDevice, null for the default route */
    public l_2 i;
    private final Listener listener;
    private f_2 audioCapabilities;

    public k_2(Context context, Listener listener, s0.e_2 audioAttributes, l_2 routedDevice) {
        this.b = context.getApplicationContext();
        this.listener = listener;
        this.j_2 = audioAttributes;
        this.i = routedDevice;
    }

    /** onNewAudioCapabilities */
    public void d(f_2 newAudioCapabilities) {
        if (!newAudioCapabilities.equals(audioCapabilities)) {
            audioCapabilities = newAudioCapabilities;
            listener.onAudioCapabilitiesChanged(newAudioCapabilities);
        }
    }
}
