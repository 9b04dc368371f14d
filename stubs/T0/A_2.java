// Stand-in for media3's SeekPoint (androidx.media3.extractor.SeekPoint), obfuscated as T0.A_2.
package T0;

public final class A_2 {
    public final long timeUs;
    public final long position;

    public A_2(long timeUs, long position) {
        this.timeUs = timeUs;
        this.position = position;
    }
}
