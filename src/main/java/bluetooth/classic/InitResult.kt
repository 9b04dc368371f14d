/*
 * Holds the connection type; equality goes through PigeonUtils.deepEquals, and the hash is taken
 * from the same one-element list.
 */
package bluetooth.classic

import lorvevel.pigeon.PigeonUtils

data class InitResult(
    val connectionType: BluetoothClassicConnectionType
) {
    override fun equals(other: Any?): Boolean {
        if (other !is InitResult) {
            return false
        }
        if (this === other) {
            return true
        }
        return PigeonUtils.deepEquals(listOf(connectionType), listOf(other.connectionType))
    }

    override fun hashCode(): Int = listOf(connectionType).hashCode()
}
