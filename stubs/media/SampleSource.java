// Stand-in for media3's SampleStream (used by app.data.SampleBlock only as a type), named
// media.SampleSource by the code.
package media;

public interface SampleSource {
}
