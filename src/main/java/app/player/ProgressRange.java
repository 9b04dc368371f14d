package app.player;

/** A slice of the 0-99 progress bar: it starts at first and spans second points. */
public final class ProgressRange {
    public int first;
    public int second;

    public ProgressRange(int first, int second) {
        this.first = first;
        this.second = second;
    }
}
