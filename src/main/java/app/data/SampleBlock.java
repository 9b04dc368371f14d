/*
 * Immutable value tying a sample source to integer flags and a timestamp; the constructor stores
 * each argument unchecked.
 */
package app.data;

import media.SampleSource;

public final class SampleBlock {
    public final SampleSource source;
    public final int flags;
    public final long timestampUs;

    public SampleBlock(SampleSource source, int flags, long timestampUs) {
        this.source = source;
        this.flags = flags;
        this.timestampUs = timestampUs;
    }
}
