// Stands for the media3 player setup whose renderers factory CallbackDispatcher is (an AAR no Maven Central
// jar serves), named media.PlayerSetup by the code: the renderers factory it builds on (`source`).
package media;

import playback.RendererProvider;

public class PlayerSetup {
    public final RendererProvider source;

    public PlayerSetup(RendererProvider source) {
        this.source = source;
    }
}
