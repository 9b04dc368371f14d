// Stand-in for media3's TsPayloadReader.TrackIdGenerator (obfuscated z1.E_2): hands out track ids and
// format ids ("programNumber/trackId") for the outputs of a transport stream reader.
package z1;

public final class E_2 {
    private static final int ID_UNSET = Integer.MIN_VALUE;

    private final String prefix;
    private final int firstTrackId;
    private final int trackIdIncrement;
    /** trackId */
    public int d;
    /** formatId */
    public String e;

    public E_2(int programNumber, int firstTrackId, int trackIdIncrement) {
        this.prefix = programNumber != ID_UNSET ? programNumber + "/" : "";
        this.firstTrackId = firstTrackId;
        this.trackIdIncrement = trackIdIncrement;
        this.d = ID_UNSET;
        this.e = "";
    }

    /** generateNewId */
    public void a() {
        d = d == ID_UNSET ? firstTrackId : d + trackIdIncrement;
        e = prefix + d;
    }

    /** maybeThrowUninitializedError: the ids are read only after generateNewId. */
    public void b() {
        if (d == ID_UNSET) {
            throw new IllegalStateException("generateNewId() must be called before retrieving ids.");
        }
    }
}
