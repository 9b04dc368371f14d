// Stands for media3's renderer event listeners (video, audio, text and metadata outputs; an AAR no Maven
// Central jar serves), merged under the name playback.RenderListener by the code.
package playback;

public interface RenderListener {
}
