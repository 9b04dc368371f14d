// Stand-in for media3's Mp3Extractor Seeker (a SeekMap that also maps byte positions to times),
// named app.seek.SeekMap by the code.
package app.seek;

public interface SeekMap extends T0.z_2 {
    long getTimeUs(long position);

    long getDataEndPosition();

    int getBitrate();
}
