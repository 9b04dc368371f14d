/*
 * Carries an error code, message and operation; extends Throwable, not Exception.
 */
package bluetooth.classic

class BluetoothException(val code: String, override val message: String?, val operation: String?) :
    Throwable()
