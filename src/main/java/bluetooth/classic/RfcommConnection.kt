/*
 * Opens an RFCOMM socket to the device for the plugin's service UUID, then starts its reader and
 * writer threads. socket.connect() blocks. If building the reader or writer throws IOException,
 * the socket is closed, any close error is ignored, and the original exception is rethrown.
 */
package bluetooth.classic

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import java.io.IOException

class RfcommConnection(
	plugin: BluetoothClassicPlugin,
	device: BluetoothDevice,
) {
	val socket: BluetoothSocket = device.createRfcommSocketToServiceRecord(plugin.uuid)
	val reader: Reader
	val writer: WriterThread

	init {
		socket.connect()
		try {
			reader = Reader(plugin, device.address, socket)
			writer = WriterThread(plugin, device.address, socket.outputStream)
		} catch (ex: IOException) {
			try {
				socket.close()
			} catch (_: IOException) {}
			throw ex
		}
		// Both threads start only after both objects were built successfully.
		reader.start()
		writer.start()
	}
}
