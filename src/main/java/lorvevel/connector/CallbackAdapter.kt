/*
 * Picks one of four behaviours by kind and reads target, carrier and payload as different types in
 * each branch. Kind 0 finishes a connect attempt. On success it stores the device on the plugin,
 * and on failure it wraps the error. Either way it passes a Result to the payload callback. Kinds
 * 1 and 2, and any other value, hand all four values on to PluginController.
 */
package lorvevel.connector

import com.lorvevel.sdk.api.device.LorvevelDevice
import com.signify.hue.flutterreactiveble.PluginController
import com.signify.hue.flutterreactiveble.ProtobufModel
import io.flutter.plugin.common.MethodChannel
import ble.DiscoveredServices

/**
 * Concrete (non-lambda) adapter for a `(Any?) -> Any?` callback slot.
 */
internal class CallbackAdapter(
    private val target: Any?,
    private val carrier: Any?,
    private val payload: Any?,
    private val kind: Int, // 0 = Connect, 1 = ChangeConnectionPriorityRequest, 2 = DiscoverServicesRequest, other = NegotiateMtuRequest
) : (Any?) -> Any? {
    /**
     * Every cast is unchecked, so if kind does not match the constructor arguments, the call fails
     * with ClassCastException when invoked.
     */
    override fun invoke(p1: Any?): Any? = when (kind) {
        0 -> {
            val resultWrapper = p1 as Result<*>
            if (!resultWrapper.isFailure) {
                val sdkDevice = carrier as LorvevelDevice
                val connectedDevice = DeviceInfo(sdkDevice.targetAddr, sdkDevice.deviceName)
                (target as LorvevelConnectorPlugin).connectedDevice = connectedDevice
                (payload as (Any?) -> Any?)(resultWrapper)
            } else {
                val error = ErrorCode.COULD_NOT_CONNECT.code
                val exception = resultWrapper.exceptionOrNull()
                val errorMessage = exception?.message ?: "Unknown error"
                // The callback receives COULD_NOT_CONNECT with the original message, or "Unknown
                // error" when the failure carries none.
                val newException = Result.failure<Unit>(PluginException(error, errorMessage, "connect"))
                (payload as (Any?) -> Any?)(newException)
            }
            Unit
        }
        1 -> PluginController.u(
            target as MethodChannel.Result,
            carrier as PluginController,
            payload as ProtobufModel.ChangeConnectionPriorityRequest,
            p1 as Throwable?,
        )
        2 -> PluginController.j(
            target as MethodChannel.Result,
            carrier as PluginController,
            payload as ProtobufModel.DiscoverServicesRequest,
            p1 as DiscoveredServices?,
        )
        else -> PluginController.d(
            target as MethodChannel.Result,
            carrier as PluginController,
            payload as ProtobufModel.NegotiateMtuRequest,
            p1 as Throwable?,
        )
    }
}
