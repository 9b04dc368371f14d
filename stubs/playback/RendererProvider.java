// Stands for media3's RenderersFactory (an AAR no Maven Central jar serves), named playback.RendererProvider
// by the code: builds a player's renderers, given the handler and the listeners they report to.
package playback;

import android.os.Handler;
import app.data.Renderer;
import java.util.List;

public interface RendererProvider {
    List<Renderer> buildRenderers(Handler handler, RenderListener videoListener, RenderListener audioListener,
            RenderListener textOutput, RenderListener metadataOutput);
}
