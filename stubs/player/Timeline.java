// Stands for media3's Timeline (an AAR no Maven Central jar serves), only the members this code uses:
// whether it is empty, and the period of a uid.
package player;

public abstract class Timeline {
    public abstract boolean isEmpty();

    /** Fills period with the period of uid and returns it. */
    public abstract Period getPeriod(Object uid, Period period);

    /** Timeline.Period: offset is the period's position in its window (positionInWindowUs). */
    public static final class Period {
        public Object uid;
        public long offset;
    }
}
