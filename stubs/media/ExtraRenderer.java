// Stands for the media3 renderer that a player setup adds to its factory's renderers (an AAR no Maven Central
// jar serves), named media.ExtraRenderer by the code: it takes the stream format it is given.
package media;

import app.data.Renderer;

public class ExtraRenderer implements Renderer {
    private final PlayerSetup setup;
    private StreamFormat format;

    public ExtraRenderer(PlayerSetup setup) {
        this.setup = setup;
    }

    public PlayerSetup getSetup() {
        return setup;
    }

    @Override
    public void setInput(StreamFormat input) {
        format = input;
    }

    @Override
    public long getPositionUs() {
        return 0;
    }

    @Override
    public StreamFormat getFormat() {
        return format;
    }
}
