package peqstage;

/** Which PEQ path a path command is about; the id is its byte on the wire. */
public enum PeqPathType {
    SavePeqPath(1);

    public final int id;

    PeqPathType(int id) {
        this.id = id;
    }
}
