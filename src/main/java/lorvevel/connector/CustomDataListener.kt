/*
 * Handles Lorvevel SDK callbacks for one of two jobs, chosen by mode. With mode 0 the owner is a
 * ResultCallback, and onRead turns a battery read into a BatteryStatus result. With any other mode
 * the owner is treated as a LorvevelConnectorPlugin, and raw byte payloads from the device are
 * passed on. These payloads arrive through onChanged for unknown device notifications and through
 * onRead for custom-command replies. Both paths launch SendControlPacket on the plugin's coroutine
 * scope with the connected device id. The mode fixes what owner must be, so an owner of the wrong
 * type fails at the `as` cast.
 */
package lorvevel.connector

import com.lorvevel.sdk.api.control.LorvevelDeviceListener
import com.lorvevel.sdk.api.message.LorvevelBaseMsg
import com.lorvevel.sdk.api.message.LorvevelBatteryInfo
import com.lorvevel.sdk.api.utils.LorvevelMessageID
import com.lorvevel.sdk.api.utils.LorvevelStatusCode
import lorvevel.device.control.LorvevelSdkManager
import kotlinx.coroutines.launch

class CustomDataListener(
    val owner: Any,
    val mode: Int
) : LorvevelDeviceListener {

    override fun onChanged(code: LorvevelStatusCode?, msg: LorvevelBaseMsg?) {
        when (mode) {
            // Mode 0 listeners only serve battery reads, so change notifications are ignored here.
            0 -> {
            }
            else -> { // notifications from the device
                val session = owner as LorvevelConnectorPlugin
                if (msg != null && msg.getMsgID() == LorvevelMessageID.UNKNOWN_NOTIFY_FROM_DEVICE) {
                    val address = session.connectedDevice?.deviceId
                    // The payload is dropped without any log line when no device is connected or
                    // the content is not a byte array.
                    if (address != null && msg.getMsgContent() is ByteArray) {
                        val data = msg.getMsgContent() as ByteArray
                        session.logger?.logDebug("Data received: ${data.size} bytes")
                        // Forwarding runs in a launched coroutine so this callback returns at
                        // once; the launched scope itself is passed on as the first argument.
                        session.scope.launch {
                            SendControlPacket(session, data, address, null).invoke(this, null)
                        }
                    }
                } else {
                    session.logger?.logDebug("Data received msgID: ${msg?.getMsgID()}")
                }
            }
        }
    }

    override fun onRead(code: LorvevelStatusCode?, msg: LorvevelBaseMsg?) {
        when (mode) {
            0 -> { // getBatteryStatus
                val cb = owner as ResultCallback
                // Any status other than STATUS_SUCCESS, including null, becomes a failure whose
                // message carries that status.
                if (code == LorvevelStatusCode.STATUS_SUCCESS) {
                    if (msg != null) {
                        if (msg.msgContent is LorvevelBatteryInfo) {
                            val batteryInfo = msg.msgContent as LorvevelBatteryInfo
                            val isReserved = LorvevelSdkManager.INSTANCE.isReserved
                            val finalLeft: Int
                            val finalRight: Int
                            // When the SDK manager reports isReserved, master and slave are
                            // swapped: master 80 and slave 60 give left 60 and right 80. Otherwise
                            // left is master. The box level is used as is in both cases, and all
                            // three levels are widened to Long.
                            if (isReserved) {
                                finalLeft = batteryInfo.getSlaveLevel()
                                finalRight = batteryInfo.getMasterLevel()
                            } else {
                                finalLeft = batteryInfo.getMasterLevel()
                                finalRight = batteryInfo.getSlaveLevel()
                            }
                            cb.invoke(Result.success(BatteryStatus(
                                finalLeft.toLong(),
                                finalRight.toLong(),
                                batteryInfo.getBoxLevel().toLong()
                            )))
                        } else {
                            val error = PluginException(
                                ErrorCode.INTERNAL_ERROR.code,
                                "Invalid response format",
                                "getBatteryStatus"
                            )
                            cb.invoke(Result.failure<BatteryStatus>(error))
                        }
                    } else {
                        val error = PluginException(
                            ErrorCode.INTERNAL_ERROR.code,
                            "No response received",
                            "getBatteryStatus"
                        )
                        cb.invoke(Result.failure<BatteryStatus>(error))
                    }
                } else {
                    val error = PluginException(
                        ErrorCode.INTERNAL_ERROR.code,
                        "Failed to get battery info. Status: $code",
                        "getBatteryStatus"
                    )
                    cb.invoke(Result.failure<BatteryStatus>(error))
                }
            }
            else -> { // replies to custom commands
                val session = owner as LorvevelConnectorPlugin
                // Only SEND_CUSTOM_CMD replies are passed on; every other message, and a null one,
                // is just logged with its id.
                if (msg != null && msg.getMsgID() == LorvevelMessageID.SEND_CUSTOM_CMD) {
                    val address = session.connectedDevice?.deviceId
                    if (address != null && msg.getMsgContent() is ByteArray) {
                        val data = msg.getMsgContent() as ByteArray
                        session.logger?.logDebug("Data received: ${data.size} bytes")
                        session.scope.launch {
                            SendControlPacket(session, data, address, null).invoke(this, null)
                        }
                    }
                } else {
                    session.logger?.logDebug("Data received msgID: ${msg?.getMsgID()}")
                }
            }
        }
    }
}
