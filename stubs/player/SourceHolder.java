// Stands for media3's ExoPlayerImpl.MediaSourceHolderSnapshot (an AAR no Maven Central jar serves):
// the latest timeline of one playlist source.
package player;

public final class SourceHolder {
    public Timeline timeline;
}
