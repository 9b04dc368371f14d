/*
 * Immutable value locating a track by index and group index with its sample count and Format; the
 * constructor stores arguments without validating them.
 */
package app.data;

import source.Format;

public final class TrackIndex {
    public final int index;
    public final int groupIndex;
    public final int sampleCount;
    public final Format format;

    public TrackIndex(int index, int groupIndex, int sampleCount, Format format) {
        this.index = index;
        this.groupIndex = groupIndex;
        this.sampleCount = sampleCount;
        this.format = format;
    }
}
