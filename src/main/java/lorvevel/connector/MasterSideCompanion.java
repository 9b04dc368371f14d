package lorvevel.connector;

/**
 * Holds no state or members. It exists only as the type of EarSide.Companion.
 */
public final class MasterSideCompanion {
}
