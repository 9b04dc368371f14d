// Stand-in for a merged media3 runnable (obfuscated as A5.h_2), picked by kind: 4 tells the audio sink's
// listener that the track of the given config has been released.
package A5;

import B0.S_2;
import v6.c_2;

public final class h_2 implements Runnable {
    private final Object target;
    private final int kind;
    private final Object arg;

    public h_2(Object target, int kind, Object arg) {
        this.target = target;
        this.kind = kind;
        this.arg = arg;
    }

    @Override
    public void run() {
        if (kind == 4) {
            ((c_2) target).onAudioTrackReleased((S_2) arg);
        } else {
            throw new UnsupportedOperationException("h_2 kind " + kind);
        }
    }
}
