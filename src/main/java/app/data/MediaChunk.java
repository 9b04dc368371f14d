/*
 * Immutable value pairing a ChunkHolder with the start position and playback speed it was built
 * with; the holder itself is shared, not copied.
 */
package app.data;

import player.ChunkHolder;

public final class MediaChunk {
    public final ChunkHolder holder;
    public final long startPositionUs;
    public final float playbackSpeed;

    // The last two arguments are accepted but not stored.
    public MediaChunk(
            ChunkHolder holder,
            long startPosition,
            float playbackSpeed,
            boolean uiPlaybackState,
            long duration) {
        this.holder = holder;
        // The start position is kept as passed in, with no unit conversion or range check.
        this.startPositionUs = startPosition;
        this.playbackSpeed = playbackSpeed;
    }
}
