// Stands for media3's renderers factory wrapper (an AAR no Maven Central jar serves), named
// renderers.RendererDispatcher by the code: kind 19 builds the renderers of the factory it wraps.
package renderers;

import android.os.Handler;
import app.data.Renderer;
import java.util.List;
import playback.RenderListener;
import playback.RendererProvider;

public final class RendererDispatcher implements RendererProvider {
    private final RendererProvider source;
    private final int kind;

    public RendererDispatcher(RendererProvider source, int kind) {
        this.source = source;
        this.kind = kind;
    }

    @Override
    public List<Renderer> buildRenderers(Handler handler, RenderListener videoListener, RenderListener audioListener,
            RenderListener textOutput, RenderListener metadataOutput) {
        return source.buildRenderers(handler, videoListener, audioListener, textOutput, metadataOutput);
    }
}
