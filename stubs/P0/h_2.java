// Stand-in for media3's LoadErrorHandlingPolicy.FallbackOptions (obfuscated P0.h_2).
package P0;

public final class h_2 {
    public final int numberOfLocations;
    public final int numberOfExcludedLocations;
    public final int numberOfTracks;
    public final int numberOfExcludedTracks;

    public h_2(int numberOfLocations, int numberOfExcludedLocations, int numberOfTracks, int numberOfExcludedTracks) {
        this.numberOfLocations = numberOfLocations;
        this.numberOfExcludedLocations = numberOfExcludedLocations;
        this.numberOfTracks = numberOfTracks;
        this.numberOfExcludedTracks = numberOfExcludedTracks;
    }

    /** isFallbackAvailable(type): 1 = location, 2 = track; more than one left that is not excluded */
    public boolean a(int type) {
        return type == 1 ? numberOfLocations - numberOfExcludedLocations > 1 : numberOfTracks - numberOfExcludedTracks > 1;
    }
}
