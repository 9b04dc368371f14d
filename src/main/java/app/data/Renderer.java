/*
 * Interface for a component that takes a stream-format input; it reports position and format and
 * is not ready by default.
 */
package app.data;

public interface Renderer {
    void setInput(media.StreamFormat input);

    default boolean isReady() { return false; }

    long getPositionUs();
    media.StreamFormat getFormat();
}
