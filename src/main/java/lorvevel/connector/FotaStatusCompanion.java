/*
 * Holder class with no members, exposed as FotaState.Companion.
 */
package lorvevel.connector;

public final class FotaStatusCompanion {
}
