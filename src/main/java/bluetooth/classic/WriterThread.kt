/*
 * Writes data to an output stream on its own thread. run loops until closed is set, waiting on
 * lock while the single pendingData slot is empty, then writes the buffer and clears the slot. An
 * interrupt wakes a waiting thread, after which closed is checked again.
 */
package bluetooth.classic

import java.io.IOException
import java.io.OutputStream
import java.util.concurrent.atomic.AtomicBoolean

class WriterThread(
    val plugin: BluetoothClassicPlugin,
    val address: String,
    private val outputStream: OutputStream
) : Thread() {

    var pendingData: ByteArray? = null
    val closed = AtomicBoolean(false)
    val lock = Object()

    override fun run() {
        while (!closed.get()) {
            try {
                val data = synchronized(lock) {
                    if (pendingData == null) {
                        lock.wait()
                    }
                    pendingData
                }
                outputStream.write(data)
                synchronized(lock) {
                    // The identity check keeps a buffer that replaced data during the write, so
                    // that buffer is sent on the next pass.
                    if (pendingData === data) {
                        pendingData = null
                    }
                }
            } catch (iException: InterruptedException) {
                // Woken up to send new data or to stop
            } catch (ioe: IOException) {
                // A failure after closed is set comes from a requested close and is not logged.
                // Otherwise the error is logged on the main thread, the stream is closed and
                // closed is set so the loop ends.
                if (!closed.get()) {
                    try {
                        val logger = plugin.logger
                        if (logger != null) {
                            val message = "Error while writing data: ${ioe.message}"
                            logger.runOnMainThread(LoggingAction(logger, message, 3))
                        }
                        outputStream.close()
                    } catch (ex: IOException) {
                        val logger = plugin.logger
                        if (logger != null) {
                            val message = "Failed to close output stream: ${ex.message}"
                            logger.runOnMainThread(LoggingAction(logger, message, 3))
                        }
                    }
                    closed.set(true)
                    interrupt()
                }
            }
        }
    }

}
