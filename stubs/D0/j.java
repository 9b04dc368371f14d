// Stand-in for media3's DASH RangedUri (a reference and a byte range), obfuscated as D0.j.
package D0;

public final class j {
    public final String referenceUri;
    public final long start;
    public final long length;

    public j(String referenceUri, long start, long length) {
        this.referenceUri = referenceUri;
        this.start = start;
        this.length = length;
    }
}
