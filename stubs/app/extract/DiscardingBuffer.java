// Stand-in for media3's DiscardingTrackOutput (named app.extract.DiscardingBuffer by the code): a track
// output that drops its format.
package app.extract;

public final class DiscardingBuffer implements T0.F_2 {
    @Override
    public void d(s0.o_2 format) {
    }
}
