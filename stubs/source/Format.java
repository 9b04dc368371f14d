// Stand-in for media3's Format (used by app.data.TrackIndex only as a type), named source.Format by
// the code.
package source;

public final class Format {
}
