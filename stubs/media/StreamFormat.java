// Stand-in for the media3 stream format a renderer is given (used by app.data.Renderer only as a
// type), named media.StreamFormat by the code.
package media;

public final class StreamFormat {
}
