package peqdata;

/**
 * One record of the PEQ group buffer: its one-based place among the presets ({@link #index}; the
 * user slots are 101 to 104) and, for a user slot, the slot number 0 to 3 ({@link #nvId}).
 */
public final class PeqSubContent {
    public int index;
    public int nvId;
}
