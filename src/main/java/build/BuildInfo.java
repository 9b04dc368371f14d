package build;

/** The build's version and revision numbers (project version 1.0). */
public final class BuildInfo {
    private static final int VERSION = 1;
    private static final int REVISION = 0;

    private BuildInfo() {}

    public static int getVersion() {
        return VERSION;
    }

    public static int getRevision() {
        return REVISION;
    }
}
