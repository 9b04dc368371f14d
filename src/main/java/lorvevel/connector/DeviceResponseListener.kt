/*
 * Turns Lorvevel SDK callbacks into Result values for one pending plugin call, picked by mode.
 * Setter calls complete through onChanged: mode 3 is auto play/pause, 4 is auto power off, and any
 * value other than 0 to 4 is the device name. Getter calls complete through onRead: mode 0 is auto
 * play/pause, 1 is the auto power off interval and 2 is the device info list. Each method ignores
 * the modes that belong to the other, so a callback is only answered from the SDK method that
 * matches its mode. The callback is stored untyped and cast to ResultCallback when it is used.
 */
package lorvevel.connector

import com.lorvevel.sdk.api.control.LorvevelDeviceListener
import com.lorvevel.sdk.api.device.LorvevelDevice
import com.lorvevel.sdk.api.message.LorvevelBaseMsg
import com.lorvevel.sdk.api.utils.LorvevelStatusCode
import com.lorvevel.sdk.api.utils.ConnectionProtocol
import java.util.LinkedList

class DeviceResponseListener(
    val logger: PluginLogger,
    val callback: Function1<*, *>,
    val mode: Int
) : LorvevelDeviceListener {

    /**
     * Builds the same listener from the callback and logger given in the other order; both
     * constructors store identical field values.
     */
    constructor(callback: Function1<*, *>, logger: PluginLogger, mode: Int) : this(
        logger,
        callback,
        mode
    )

    override fun onChanged(code: LorvevelStatusCode?, msg: LorvevelBaseMsg?) {
        when (mode) {
            // Getter modes get their answer in onRead, so change events for them are ignored.
            0, 1, 2 -> {}
            3 -> { // setAutoPlayPauseStatus
                val cb = callback as ResultCallback
                // In all three setter branches only STATUS_SUCCESS counts as success. Any other
                // code, null included, fails with INTERNAL_ERROR, and the status appears only in
                // the log, not in the error message.
                if (code == LorvevelStatusCode.STATUS_SUCCESS) {
                    logger.logInfo("Set auto play/pause status success")
                    cb.invoke(Result.success(Unit))
                } else {
                    logger.logError("Set auto play/pause status failed: ${code}")
                    val error = PluginException(
                        ErrorCode.INTERNAL_ERROR.code,
                        "Set auto play/pause status fail.",
                        "setAutoPlayPauseStatus"
                    )
                    cb.invoke(Result.failure<Unit>(error))
                }
            }
            4 -> { // setAutoPowerOffStatus
                val cb = callback as ResultCallback
                if (code == LorvevelStatusCode.STATUS_SUCCESS) {
                    logger.logInfo("Set auto power off status success")
                    cb.invoke(Result.success(Unit))
                } else {
                    logger.logError("Set auto power off status failed: ${code}")
                    val error = PluginException(
                        ErrorCode.INTERNAL_ERROR.code,
                        "Set auto power off status fail.",
                        "setAutoPowerOffStatus"
                    )
                    cb.invoke(Result.failure<Unit>(error))
                }
            }
            else -> { // setDeviceName
                // Reached by every mode outside 0 to 4, so an unexpected mode value reports as a
                // device-name result.
                val cb = callback as ResultCallback
                if (code == LorvevelStatusCode.STATUS_SUCCESS) {
                    logger.logInfo("Set device name success")
                    cb.invoke(Result.success(Unit))
                } else {
                    logger.logError("Set device name failed: ${code}")
                    val error = PluginException(
                        ErrorCode.INTERNAL_ERROR.code,
                        "Set device name fail.",
                        "setDeviceName"
                    )
                    cb.invoke(Result.failure<Unit>(error))
                }
            }
        }
    }

    override fun onRead(code: LorvevelStatusCode?, msg: LorvevelBaseMsg?) {
        when (mode) {
            0 -> { // getAutoPlayPauseStatus
                val cb = callback as ResultCallback
                if (code == LorvevelStatusCode.STATUS_SUCCESS) {
                    // Stays false if reading the content fails
                    var enable = false
                    try {
                        val content = msg?.getMsgContent()
                        // A null msg or non-Boolean content fails here, and the return leaves
                        // onRead so that no success result follows.
                        if (content !is Boolean) {
                            val error = PluginException(
                                ErrorCode.INTERNAL_ERROR.code,
                                "Get auto play/pause status fail.",
                                "getAutoPlayPauseStatus"
                            )
                            cb.invoke(Result.failure<Boolean>(error))
                            return
                        }
                        enable = content
                    } catch (e: Throwable) {
                    }
                    logger.logInfo("getAutoPlayPauseStatus success enable=$enable")
                    cb.invoke(Result.success(enable))
                } else {
                    // As with the setters, the read failure message leaves out the status code,
                    // which is only logged.
                    logger.logError("Get auto play/pause status failed: $code")
                    val error = PluginException(
                        ErrorCode.INTERNAL_ERROR.code,
                        "Get auto play/pause status fail.",
                        "getAutoPlayPauseStatus"
                    )
                    cb.invoke(Result.failure<Boolean>(error))
                }
            }
            1 -> { // getAutoPowerOffStatus
                val cb = callback as ResultCallback
                if (code == LorvevelStatusCode.STATUS_SUCCESS) {
                    // Stays 0 if the content is missing or not an Int
                    var interval = 0L
                    try {
                        val content = msg?.getMsgContent()
                        // Unlike mode 0, missing or wrongly typed content still reports success,
                        // with an interval of 0.
                        if (content is Int) {
                            interval = content.toLong()
                        }
                    } catch (e: Throwable) {
                    }
                    logger.logInfo("getAutoPowerOffStatus success interval=$interval")
                    cb.invoke(Result.success(interval))
                } else {
                    logger.logError("Get auto power off status failed: $code")
                    val error = PluginException(
                        ErrorCode.INTERNAL_ERROR.code,
                        "Get auto power off status fail.",
                        "getAutoPowerOffStatus"
                    )
                    cb.invoke(Result.failure<Long>(error))
                }
            }
            2 -> { // getDeviceInfo
                val cb = callback as ResultCallback
                if (code == LorvevelStatusCode.STATUS_SUCCESS) {
                    if (msg != null) {
                        // Only the list type is checked; elements are cast to LorvevelDevice as they
                        // are mapped. An empty list gives a successful empty result with count 0.
                        if (msg.getMsgContent() is LinkedList<*>) {
                            @Suppress("UNCHECKED_CAST")
                            val deviceInfoList = msg.getMsgContent() as LinkedList<LorvevelDevice>
                            // Each SDK device becomes one DeviceInfo, keeping list order.
                            val devices = deviceInfoList.map { deviceInfo ->
                                val role = deviceInfo.getRole()
                                // The role's ordinal indexes ResultListener.roleSwitchMap. A
                                // mapped value of 1 or 2 gives PRIMARY, 3 or 4 gives SECONDARY,
                                // and a null role or any other value gives UNKNOWN.
                                val explicitState: LorvevelLinkState = when (role?.let { ResultListener.roleSwitchMap[it.ordinal] }) {
                                    1, 2 -> LorvevelLinkState.PRIMARY
                                    3, 4 -> LorvevelLinkState.SECONDARY
                                    else -> LorvevelLinkState.UNKNOWN
                                }
                                val protocol = deviceInfo.getPreferredProtocol()
                                // The preferred protocol maps one to one onto the BLE, SPP and LEA
                                // ear-side values; anything else, null included, is UNKNOWN.
                                val earSideValue = when (protocol) {
                                    ConnectionProtocol.PROTOCOL_BLE -> LorvevelEarSide.BLE
                                    ConnectionProtocol.PROTOCOL_SPP -> LorvevelEarSide.SPP
                                    ConnectionProtocol.PROTOCOL_LEA -> LorvevelEarSide.LEA
                                    else -> LorvevelEarSide.UNKNOWN
                                }
                                val currentStrategy = deviceInfo.getApiStrategy()
                                // The DefaultApiStrategy check must come before the non-null
                                // check, or such strategies would be reported as STANDARD; a null
                                // strategy gives UNKNOWN.
                                val connModeValue: LorvevelConnectionMode = when {
                                    currentStrategy is DefaultApiStrategy -> LorvevelConnectionMode.CUSTOM
                                    currentStrategy != null -> LorvevelConnectionMode.STANDARD
                                    else -> LorvevelConnectionMode.UNKNOWN
                                }
                                val channelEnum = deviceInfo.channel
                                // The channel ordinal goes through
                                // ResultListener.audioChannelSwitchMap: a mapped 1 gives RIGHT, 2
                                // gives LEFT, and a null channel or any other value gives UNKNOWN.
                                val mappedChannelInt = channelEnum?.let { channel -> ResultListener.audioChannelSwitchMap[channel.ordinal] }
                                val finalChannel: LorvevelAudioChannel = when (mappedChannelInt) {
                                    1 -> LorvevelAudioChannel.RIGHT
                                    2 -> LorvevelAudioChannel.LEFT
                                    else -> LorvevelAudioChannel.UNKNOWN
                                }
                                // MAC and name are passed twice: first with an empty-string
                                // fallback for null, then as the raw nullable values. Battery
                                // level and scan timestamp are widened to Long.
                                DeviceInfo(
                                    deviceInfo.getDeviceMAC() ?: "",
                                    deviceInfo.getDeviceName() ?: "",
                                    deviceInfo.getDevicePid(),
                                    deviceInfo.getDeviceVid(),
                                    deviceInfo.getDeviceMid(),
                                    deviceInfo.getFirmwareVer(),
                                    deviceInfo.getDeviceMAC(),
                                    deviceInfo.getDeviceName(),
                                    deviceInfo.getBatteryInfo().toLong(),
                                    explicitState,
                                    deviceInfo.isConnectable,
                                    deviceInfo.scannedTimestamp.toLong(),
                                    deviceInfo.crc,
                                    earSideValue,
                                    connModeValue,
                                    deviceInfo.getDeviceUid(),
                                    finalChannel,
                                    deviceInfo.getRelatedDeviceMAC(),
                                    deviceInfo.targetAddr
                                )
                            }

                            logger.logInfo("Device info count: " + devices.size)
                            cb.invoke(Result.success(devices))
                        } else {
                            // Content that is not a LinkedList fails even though the status was a
                            // success.
                            val error = PluginException(
                                ErrorCode.INTERNAL_ERROR.code,
                                "Invalid response format",
                                "getDeviceInfo"
                            )
                            cb.invoke(Result.failure<List<DeviceInfo>>(error))
                        }
                    } else {
                        val error = PluginException(
                            ErrorCode.INTERNAL_ERROR.code,
                            "No response received",
                            "getDeviceInfo"
                        )
                        cb.invoke(Result.failure<List<DeviceInfo>>(error))
                    }
                } else {
                    // Unlike the other read failures, this message includes the status code.
                    val error = PluginException(
                        ErrorCode.INTERNAL_ERROR.code,
                        "Failed to get device info. Status: $code",
                        "getDeviceInfo"
                    )
                    cb.invoke(Result.failure<List<DeviceInfo>>(error))
                }
            }
            else -> {}
        }
    }
}
