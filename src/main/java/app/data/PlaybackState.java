package app.data;

public final class PlaybackState {
    // -9223372036854775807L and -Float.MAX_VALUE mark values that are not set yet.
    public long lastPositionUs = -9223372036854775807L;
    /**
     * Lowest finite float, so any real speed compares greater.
     */
    public float maxSpeed = -Float.MAX_VALUE;
    public long lastUpdateUs = -9223372036854775807L;
}
