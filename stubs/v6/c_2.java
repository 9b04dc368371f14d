// Stand-in for media3's AudioSink.Listener (obfuscated as v6.c_2): told when an audio track it used has
// been released.
package v6;

import B0.S_2;

public interface c_2 {
    void onAudioTrackReleased(S_2 audioTrackConfig);
}
