package bluetooth.classic

import android.bluetooth.BluetoothSocket
import app.dispatch.DispatchTask
import com.mapbox.common.TaskRunnable
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Reads the RFCOMM socket of one connection until closed is set or the stream ends. Each chunk read
 * goes to Dart as onDataReceived (DispatchTask kind 26, on the main thread); a stream that ends
 * while the connection is still open unlinks the device (TaskRunnable kind 11).
 */
class Reader(
    private val plugin: BluetoothClassicPlugin,
    val address: String,
    socket: BluetoothSocket,
) : Thread() {
    companion object {
        // Read (not used) by the BluetoothClassicLogger reply handler, ChannelMessageHandler id 16.
        @JvmStatic
        var mode: Int = 0
    }

    val closed = AtomicBoolean(false)
    private val inputStream: InputStream = socket.inputStream

    override fun run() {
        val buffer = ByteArray(1024)
        while (!closed.get()) {
            val count = try {
                inputStream.read(buffer)
            } catch (e: IOException) {
                -1
            }
            if (count < 0) {
                break
            }
            val data = ByteArrayOutputStream(count)
            data.write(buffer, 0, count)
            val events = plugin.eventSender ?: continue
            plugin.mainHandler.post(DispatchTask(events, data, this, 26))
        }
        if (!closed.get()) {
            plugin.mainHandler.post(TaskRunnable(plugin, 11, this))
        }
    }
}
