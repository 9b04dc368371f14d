// Stand-in for media3's SeekMap (androidx.media3.extractor.SeekMap), obfuscated as T0.z_2.
package T0;

public interface z_2 {
    boolean isSeekable();

    long getDurationUs();

    y_2 getSeekPoints(long timeUs);
}
