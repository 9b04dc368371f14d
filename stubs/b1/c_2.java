// Stand-in for media3's StartOffsetExtractorOutput seek map (a forwarding SeekMap that moves every
// seek point by the output's start offset), obfuscated as b1.c_2. The obfuscated output is
// app.media.io.StreamInput, whose position holds the start offset.
package b1;

import T0.A_2;
import T0.y_2;
import T0.z_2;

public final class c_2 implements z_2 {
    private final app.media.io.StreamInput output;
    private final z_2 seekMap;
    private final z_2 delegate;

    public c_2(app.media.io.StreamInput output, z_2 seekMap, z_2 delegate) {
        this.output = output;
        this.seekMap = seekMap;
        this.delegate = delegate;
    }

    @Override
    public boolean isSeekable() {
        return delegate.isSeekable();
    }

    @Override
    public long getDurationUs() {
        return delegate.getDurationUs();
    }

    @Override
    public y_2 getSeekPoints(long timeUs) {
        y_2 points = seekMap.getSeekPoints(timeUs);
        long offset = output.position;
        return new y_2(new A_2(points.first.timeUs, points.first.position + offset),
                new A_2(points.second.timeUs, points.second.position + offset));
    }
}
