// Stand-in for media3's Timeline (obfuscated as s0.O_2).
package s0;

public abstract class O_2 {
    /** isEmpty() */
    public abstract boolean p();

    /** getUidOfPeriod(periodIndex) */
    public abstract Object l(int periodIndex);

    /** getPeriod(periodIndex, period, setIds) */
    public abstract M_2 f(int periodIndex, M_2 period, boolean setIds);

    /** getIndexOfPeriod(uid), -1 when absent */
    public abstract int b(Object uid);
}
