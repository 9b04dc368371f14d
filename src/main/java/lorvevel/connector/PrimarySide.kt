/*
 * A value type that wraps one EarSide; its equality, hash and text depend only on that field.
 */
package lorvevel.connector

import lorvevel.pigeon.PigeonUtils

/**
 * Primary side Model
 */
class PrimarySide(
    val masterSide: EarSide,
) {
    /**
     * The identity check returns early, and otherwise the field is wrapped in one-element lists so
     * that PigeonUtils.deepEquals compares it.
     */
    override fun equals(other: Any?) = other is PrimarySide &&
            (this === other ||
                    PigeonUtils.deepEquals(listOf(masterSide), listOf(other.masterSide)))

    /**
     * This is the hash of a one-element list, which is 31 + masterSide.hashCode().
     */
    override fun hashCode(): Int = listOf(masterSide).hashCode()

    override fun toString(): String = "PrimarySide(masterSide=$masterSide)"
}
