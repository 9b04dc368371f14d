/*
 * Handles the Flutter side's basic-message-channel calls for Bluetooth earbud control by turning
 * each call into work on the shared plugin state and the Lorvevel SDK singleton. A handler is
 * built with a numeric id, and onMessage sends each incoming message to the one operation that id
 * selects. Each operation unpacks its arguments from a List and wraps the channel reply in a
 * ResultCallback. It then runs a chain of precondition checks that reply with the first failure,
 * and after that either replies at once or hands the callback to an SDK listener that replies
 * later. Most operations read fields that initPlugin fills in: the adapter, the initialized flag,
 * the connection manager and the SDK connector.
 */
package lorvevel.connector

import android.Manifest
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.BluetoothStatusCodes
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import io.flutter.plugin.common.BasicMessageChannel.Reply as ChannelHolder
import com.lorvevel.liblogger.LorvevelLogger
import com.lorvevel.sdk.api.device.LorvevelDevice
import com.lorvevel.sdk.api.device.ApiStrategy
import com.lorvevel.sdk.api.message.LorvevelCmdSettings
import com.lorvevel.sdk.api.message.LorvevelEQPayload
import com.lorvevel.sdk.api.utils.ChipType
import com.lorvevel.sdk.api.utils.ConnectionProtocol
import lorvevel.device.control.DeviceConnector
import lorvevel.device.control.LorvevelSdkManager
import app.dispatch.DispatchTask
import io.flutter.plugin.common.BasicMessageChannel.MessageHandler as PluginCallHandler
import lorvevel.connector.DeviceInfo as LorvevelFotaInfo
import kotlinx.coroutines.launch
import util.isConnected
import java.util.LinkedList
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * One instance is bound per channel with a fixed handlerId. All instances share the same
 * LorvevelConnectorPlugin state, so fields such as connectedDevice, logger, bluetoothAdapter and
 * the profile proxies that one operation writes (initPlugin above all) are the ones the other
 * operations read.
 */
class LorvevelPluginHandler(
  val state: LorvevelConnectorPlugin,
  val handlerId: Int
) : PluginCallHandler<Any?> {
  // Each handler instance serves one channel call, selected by handlerId.
  override fun onMessage(params: Any?, holder: ChannelHolder<Any?>) = when (handlerId) {
    // Ids 0 through 18 each map to one operation. Any other id, negative or above 18, falls
    // through to the else branch and is served as getAutoPlayPauseStatus. The when expression's
    // value is what onMessage returns, so every branch yields Unit.
    0 -> setAutoPlayPauseStatus(params, holder)
    1 -> isConnected(params, holder)
    2 -> setSdkLoggerEnabled(params, holder)
    3 -> getLinkedDevices(params, holder)
    4 -> getDeviceInfo(params, holder)
    5 -> disconnect(params, holder)
    6 -> connect(params, holder)
    7 -> getPrimarySide(params, holder)
    8 -> getBatteryStatus(params, holder)
    9 -> write(params, holder)
    10 -> initPlugin(params, holder)
    11 -> startFota(params, holder)
    12 -> stopDataTransfer2(params, holder)
    13 -> applyNewFirmware2(params, holder)
    14 -> getEQSettings(params, holder)
    15 -> setEQSetting(params, holder)
    16 -> setDeviceName(params, holder)
    17 -> setAutoPowerOffStatus(params, holder)
    18 -> getAutoPowerOffStatus(params, holder)
    else -> getAutoPlayPauseStatus(params, holder)
  }

  /**
   * Starts a firmware update in the background and replies success as soon as the worker thread
   * has been started, not when the transfer ends; OTA status is delivered to
   * state.profileListener, which is registered on the SDK's FOTA control. The argument is a
   * one-element list holding LorvevelFotaSettings, and a list of the wrong shape throws
   * ClassCastException before any reply, since these casts sit outside the try.
   */
  private fun startFota(params: Any?, holder: ChannelHolder<Any?>) {
    val requestParams = params as List<*>
    val request = requestParams[0] as LorvevelFotaSettings
    val callback = ResultCallback(holder, 0)

    val logger = state.logger
    // The guard needs both the initialized flag and a non-null logger; the logger check also lets
    // the rest of the method use logger without null handling.
    if (!state.initialized || logger == null) {
      val error = PluginException(ErrorCode.INTERNAL_ERROR.code, "Plugin is not initialized", "startFota")
      return callback(Result.failure(error))
    }

    try {
      val type = request.type
      val target = request.target
      val mode = request.mode
      val file = request.file
      val threshold = request.threshold

      logger.logInfo("startFota called: type=$type target=$target mode=$mode file=$file thr=$threshold")

      // reset index
      state.deviceIndex = -1

      val sdk = LorvevelSdkManager.INSTANCE
      if (sdk != null) {
        // Unregistering before registering keeps the same listener from being added twice when
        // startFota is called again. Both calls are skipped if getFotaControl() returns null.
        sdk.getFotaControl()?.unregisterOTAStatusListener(state.profileListener)
        sdk.getFotaControl()?.registerOTAStatusListener(state.profileListener)
      }

      // DispatchTask receives the request, the shared state and the logger and runs on its own
      // plain Thread, so onMessage returns without waiting; nothing here joins or keeps a
      // reference to that thread.
      val dispatchTask = DispatchTask(request, state, logger, 3)
      Thread(dispatchTask).start()

      return callback(Result.success(Unit))
    } catch (e: Exception) {
      // Exceptions thrown while reading the request fields, re-registering the listener or
      // starting the thread are reported as INTERNAL_ERROR carrying the exception's message.
      return callback(
        Result.failure(
          PluginException(
            code = ErrorCode.INTERNAL_ERROR.code,
            message = e.message,
            operation = "startFota",
          )
        )
      )
    }
  }

  /**
   * Stops an ongoing FOTA data transfer and replies success once stopDataTransfer returns; params
   * is not read. The error it reports names the operation stopDataTransfer.
   */
  private fun stopDataTransfer2(params: Any?, holder: ChannelHolder<Any?>) {
    val callback = ResultCallback(holder, 8)

    val logger = state.logger
    if (!state.initialized || logger == null) {
      val error = PluginException(ErrorCode.INTERNAL_ERROR.code, "Plugin is not initialized", "stopDataTransfer")
      return callback(Result.failure(error))
    }

    try {
      logger.logInfo("stopDataTransfer called")
      // getFotaControl() is dereferenced without a safe call, so if it returns null the resulting
      // NullPointerException is caught below and reported as INTERNAL_ERROR.
      LorvevelSdkManager.INSTANCE.getFotaControl().stopDataTransfer()
      return callback(Result.success(Unit))
    } catch (e: Exception) {
      return callback(
        Result.failure(
          PluginException(
            code = ErrorCode.INTERNAL_ERROR.code,
            message = e.message,
            operation = "stopDataTransfer",
          )
        )
      )
    }
  }

  /**
   * Tells the SDK to apply the transferred firmware. The threshold arrives as a Long and is
   * narrowed with toInt(), which keeps only the low 32 bits: 100 stays 100, while 4294967396 (2^32
   * + 100) would also become 100.
   */
  private fun applyNewFirmware2(params: Any?, holder: ChannelHolder<Any?>) {
    val requestParams = params as List<*>
    val threshold = requestParams[0] as Long
    val callback = ResultCallback(holder, 5)

    val logger = state.logger
    if (!state.initialized || logger == null) {
      val error = PluginException(ErrorCode.INTERNAL_ERROR.code, "Plugin is not initialized", "applyNewFirmware")
      return callback(Result.failure(error))
    }

    try {
      logger.logInfo("applyNewFirmware called threshold=$threshold")
      val sdk = LorvevelSdkManager.INSTANCE
      // connector.pending and state.sdkReady are set to true before the call, so they already hold
      // while applyNewFirmware runs and stay set even if it throws, because the catch does not
      // reset them.
      sdk.connector.pending = true
      state.sdkReady = true
      sdk.getFotaControl().applyNewFirmware(threshold.toInt())
      return callback(Result.success(Unit))
    } catch (e: Exception) {
      return callback(
        Result.failure(
          PluginException(
            code = ErrorCode.INTERNAL_ERROR.code,
            message = e.message,
            operation = "applyNewFirmware",
          )
        )
      )
    }
  }

  /**
   * Requests every EQ setting from the SDK's PEQ control. The reply is not sent here on success;
   * EqGetListener sends it when the SDK delivers the settings.
   */
  private fun getEQSettings(params: Any?, holder: ChannelHolder<Any?>) {
    val callback = ResultCallback(holder, 9)

    val logger = state.logger
    if (!state.initialized || logger == null) {
      val error = PluginException(ErrorCode.INTERNAL_ERROR.code, "Plugin is not initialized", "getEQSettings")
      return callback(Result.failure(error))
    }

    try {
      logger.logInfo("getEQSettings called")
      val listener = EqGetListener(callback)
      LorvevelSdkManager.INSTANCE.getPeqControl()?.getAllEQSettings(listener)
    } catch (e: Exception) {
      return callback(
        Result.failure(
          PluginException(
            code = ErrorCode.INTERNAL_ERROR.code,
            message = e.message,
            operation = "getEQSettings",
          )
        )
      )
    }
  }

  /**
   * Writes one EQ category. The arguments, in order, are the category id as a Long, an optional
   * LorvevelSignalReport holding the payload and gains, a save flag passed to the SDK, and a
   * restore flag that becomes the payload's auto-rescale setting. EqSetListener sends the reply
   * once the SDK responds.
   */
  private fun setEQSetting(params: Any?, holder: ChannelHolder<Any?>) {
    val requestParams = params as List<*>
    val categoryId = requestParams[0] as Long
    val settings = requestParams[1] as LorvevelSignalReport?
    val save = requestParams[2] as Boolean
    val restore = requestParams[3] as Boolean

    val callback = ResultCallback(holder, 13)

    val logger = state.logger
    if (!state.initialized || logger == null) {
      val error = PluginException(ErrorCode.INTERNAL_ERROR.code, "Plugin is not initialized", "setEQSetting")
      return callback(Result.failure(error))
    }

    try {
      logger.logInfo("setEQSetting called categoryId=$categoryId save=$save")
      val listener = EqSetListener(callback)

      // Without settings or payload, the category is applied without a payload
      val setting = settings?.payload
      // In this branch the save argument is not forwarded: the SDK receives false along with the
      // null payload, whatever the caller passed.
      if (setting == null) {
        LorvevelSdkManager.INSTANCE.getPeqControl()?.setEQSetting(categoryId.toInt(), null, false, listener)
        return
      }

      // This val shadows the method's params for the rest of the block. The cast is unchecked, so
      // a list holding other element types only fails when p's fields are read in the loop below,
      // and that failure is caught as INTERNAL_ERROR.
      val params = setting.iirParams as List<LorvevelSignalMetrics>?
      val eqParams = LorvevelEQPayload()
      val fs = setting.sampleRate
      // A sample rate is only set when it is present and positive, so 48000 becomes
      // setSampleRate(48000), while null, 0 or a negative value leaves whatever the new payload
      // already holds.
      if (fs != null && fs > 0L) {
        eqParams.setSampleRate(fs.toInt())
      }
      // Each Long in the list is narrowed to Int and packed into an IntArray, so [44100, 48000]
      // becomes intArrayOf(44100, 48000). A null list leaves the payload's rate table untouched.
      val fsa = setting.sampleRates as List<Long>?
      if (fsa != null) {
        eqParams.setAllSampleRates(fsa.map { it.toInt() }.toIntArray())
      }

      // The band count always equals the number of IIR entries sent, or 0 when the list is absent.
      // A request with three bands declares setBandCount(3) and carries three EQIDParam entries.
      eqParams.setBandCount(params?.size ?: 0)
      eqParams.setAutoRescale(restore)
      // The left, right and master gains are each converted to Float before being set.
      eqParams.setLeftGain(settings.leftGain.toFloat())
      eqParams.setRightGain(settings.rightGain.toFloat())
      eqParams.setMasterGain(settings.masterGain.toFloat())

      if (params != null) {
        // A LinkedList keeps the bands in the order of the incoming list, so band i of the request
        // is band i of the payload. Each band's type becomes an Int, and its gain, frequency and Q
        // value become Floats.
        val list = LinkedList<LorvevelEQPayload.EQIDParam>()
        for (p in params) {
          val eqID = LorvevelEQPayload.EQIDParam()
          eqID.setBandType(p.bandType.toInt())
          eqID.setGainValue(p.gainValue.toFloat())
          eqID.setFrequency(p.frequency.toFloat())
          eqID.setQValue(p.qValue.toFloat())
          list.add(eqID)
        }
        eqParams.setIirParams(list)
      }
      // With a payload present, the caller's save flag is forwarded unchanged along with the
      // narrowed category id.
      LorvevelSdkManager.INSTANCE.getPeqControl()?.setEQSetting(categoryId.toInt(), eqParams, save, listener)
    } catch (e: Exception) {
      return callback(
        Result.failure(
          PluginException(
            code = ErrorCode.INTERNAL_ERROR.code,
            message = e.message,
            operation = "setEQSetting",
          )
        )
      )
    }
  }

  /**
   * Sets the device name through the SDK device control.
   */
  private fun setDeviceName(params: Any?, holder: ChannelHolder<Any?>) {
    // The new name is the first list element. The checks below run in a fixed order and the first
    // one that fails sends the reply: plugin initialized with a logger, adapter present, adapter
    // enabled, context present, BLUETOOTH_CONNECT granted on Android 12 and later, then a
    // connected device. The auto power-off and auto play-pause operations use the same order.
    val pair = params as List<*>
    val device = pair[0] as String
    val callback = ResultCallback(holder, 19)

    val logger = state.logger
    if (!state.initialized || logger == null) {
      val error = PluginException(ErrorCode.INTERNAL_ERROR.code, "Plugin is not initialized", "setDeviceName")
      return callback(Result.failure(error))
    }
    val bluetoothAdapter = state.bluetoothAdapter ?: return callback(
      Result.failure(
        PluginException(ErrorCode.INTERNAL_ERROR.code, "Bluetooth adapter is null", "setDeviceName")
      )
    )
    if (!bluetoothAdapter.isEnabled)
      return callback(
        Result.failure(
          PluginException(
            ErrorCode.BLUETOOTH_IS_NOT_AVAILABLE.code,
            "Bluetooth is not available",
            "setDeviceName"
          )
        )
      )

    val context = state.context ?: return callback(
      Result.failure(
        PluginException(ErrorCode.INTERNAL_ERROR.code, "Internal error", "setDeviceName")
      )
    )
    // BLUETOOTH_CONNECT is a runtime permission only from API 31 (S), so below that level this
    // check is skipped entirely and the call goes ahead.
    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
        ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) !=
        PackageManager.PERMISSION_GRANTED)
    ) {
      return callback(
        Result.failure(
          PluginException(
            ErrorCode.PERMISSION_DENIED.code,
            "Permission is not granted. Please check that you have granted the permission",
            "setDeviceName"
          )
        )
      )
    }
    if (state.connectedDevice == null)
      return callback(
        Result.failure(
          PluginException(
            ErrorCode.DEVICE_IS_NOT_CONNECTED.code,
            "Current device is null. Please connect to a device first",
            "setDeviceName"
          )
        )
      )

    try {
      // Surrounding whitespace is trimmed before the empty check, so a name of only spaces is
      // refused with OPERATION_NOT_ALLOW, while " x " is sent to the device as "x".
      val name = device.trim()
      if (name.isEmpty()) {
        return callback(
          Result.failure(
            PluginException(
              ErrorCode.OPERATION_NOT_ALLOW.code,
              "Device name must not be empty",
              "setDeviceName"
            )
          )
        )
      }
      logger.logInfo("setDeviceName called: $name")
      val listener = DeviceResponseListener(logger, callback, 5)
      LorvevelSdkManager.INSTANCE.getDeviceControl()?.setDeviceName(name, listener)
      // Do not finish here; wait for DeviceResponseListener.callback
    } catch (e: Exception) {
      // Only exceptions thrown while issuing the request are caught here; outcomes the SDK reports
      // later go through DeviceResponseListener.
      logger.logError("Error setting device name: ${e.message}")
      return callback(
        Result.failure(
          PluginException(
            code = ErrorCode.INTERNAL_ERROR.code,
            message = e.message,
            operation = "setDeviceName",
          )
        )
      )
    }
  }

  /**
   * Sets the auto power-off interval. interval is a var so that the clamping further down can
   * rewrite it before it is sent.
   */
  private fun setAutoPowerOffStatus(params: Any?, holder: ChannelHolder<Any?>) {
    val pair = params as List<*>
    var interval = pair[0] as Long
    val callback = ResultCallback(holder, 17)

    val logger = state.logger
    if (!state.initialized || logger == null) {
      val error = PluginException(
        ErrorCode.INTERNAL_ERROR.code,
        "Plugin is not initialized",
        "setAutoPowerOffStatus"
      )
      return callback(Result.failure(error))
    }

    val bluetoothAdapter = state.bluetoothAdapter ?: return callback(
      Result.failure(
        PluginException(
          ErrorCode.INTERNAL_ERROR.code,
          "Bluetooth adapter is null",
          "setAutoPowerOffStatus"
        )
      )
    )
    if (!bluetoothAdapter.isEnabled) {
      return callback(
        Result.failure(
          PluginException(
            ErrorCode.BLUETOOTH_IS_NOT_AVAILABLE.code,
            "Bluetooth is not available",
            "setAutoPowerOffStatus"
          )
        )
      )
    }

    val context = state.context ?: return callback(
      Result.failure(
        PluginException(
          ErrorCode.INTERNAL_ERROR.code,
          "Internal error",
          "setAutoPowerOffStatus"
        )
      )
    )
    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
        ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) !=
        PackageManager.PERMISSION_GRANTED)
    ) {
      return callback(
        Result.failure(
          PluginException(
            ErrorCode.PERMISSION_DENIED.code,
            "Permission is not granted. Please check that you have granted the permission",
            "setAutoPowerOffStatus"
          )
        )
      )
    }

    if (state.connectedDevice == null) {
      return callback(
        Result.failure(
          PluginException(
            ErrorCode.DEVICE_IS_NOT_CONNECTED.code,
            "Current device is null. Please connect to a device first",
            "setAutoPowerOffStatus"
          )
        )
      )
    }
    // The value is clamped to 0..360 after every precondition check and before the Long is
    // narrowed to Int, so the narrowing cannot overflow. For example, -5 is sent as 0, 500 as 360,
    // and 30 unchanged.
    if (interval < 0) interval = 0
    if (interval > 360) interval = 360
    try {
      logger.logInfo("setAutoPowerOffStatus called interval=$interval (via SDK)")
      val listener = DeviceResponseListener(logger, callback, 4)
      LorvevelSdkManager.INSTANCE.getDeviceControl()?.setAutoPowerOffStatus(interval.toInt(), listener)
    } catch (e: Exception) {
      return callback(
        Result.failure(
          PluginException(
            code = ErrorCode.INTERNAL_ERROR.code,
            message = e.message,
            operation = "setAutoPowerOffStatus",
          )
        )
      )
    }
  }

  /**
   * Reads the auto power-off setting and takes no arguments. It replies at once with the first
   * failing precondition, or later from DeviceResponseListener when the SDK answers.
   */
  private fun getAutoPowerOffStatus(params: Any?, holder: ChannelHolder<Any?>) {
    val callback = ResultCallback(holder, 15)

    val logger = state.logger
    if (!state.initialized || logger == null) {
      val error = PluginException(
        ErrorCode.INTERNAL_ERROR.code,
        "Plugin is not initialized",
        "getAutoPowerOffStatus"
      )
      return callback(Result.failure(error))
    }

    val bluetoothAdapter = state.bluetoothAdapter ?: return callback(
      Result.failure(
        PluginException(
          ErrorCode.INTERNAL_ERROR.code,
          "Bluetooth adapter is null",
          "getAutoPowerOffStatus"
        )
      )
    )
    if (!bluetoothAdapter.isEnabled) {
      return callback(
        Result.failure(
          PluginException(
            ErrorCode.BLUETOOTH_IS_NOT_AVAILABLE.code,
            "Bluetooth is not available",
            "getAutoPowerOffStatus"
          )
        )
      )
    }

    val context = state.context ?: return callback(
      Result.failure(
        PluginException(
          ErrorCode.INTERNAL_ERROR.code,
          "Internal error",
          "getAutoPowerOffStatus"
        )
      )
    )
    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
        ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) !=
        PackageManager.PERMISSION_GRANTED)
    ) {
      return callback(
        Result.failure(
          PluginException(
            ErrorCode.PERMISSION_DENIED.code,
            "Permission is not granted. Please check that you have granted the permission",
            "getAutoPowerOffStatus"
          )
        )
      )
    }

    if (state.connectedDevice == null) {
      return callback(
        Result.failure(
          PluginException(
            ErrorCode.DEVICE_IS_NOT_CONNECTED.code,
            "Current device is null. Please connect to a device first",
            "getAutoPowerOffStatus"
          )
        )
      )
    }

    try {
      logger.logInfo("getAutoPowerOffStatus called (via SDK)")
      val listener = DeviceResponseListener(logger, callback, 1)
      LorvevelSdkManager.INSTANCE.getDeviceControl()?.getAutoPowerOffStatus(listener)
    } catch (e: Exception) {
      return callback(
        Result.failure(
          PluginException(
            code = ErrorCode.INTERNAL_ERROR.code,
            message = e.message,
            operation = "getAutoPowerOffStatus",
          )
        )
      )
    }
  }

  /**
   * Sends the auto play-pause flag, taken from the first list element, to the SDK unchanged. It
   * replies either with the first failing precondition or later through DeviceResponseListener.
   */
  private fun setAutoPlayPauseStatus(params: Any?, holder: ChannelHolder<Any?>) {
    val list = params as List<*>
    val enable = list[0] as Boolean
    val callback = ResultCallback(holder, 10)

    val logger = state.logger
    if (!state.initialized || logger == null) {
      val error = PluginException(
        ErrorCode.INTERNAL_ERROR.code,
        "Plugin is not initialized",
        "setAutoPlayPauseStatus"
      )
      return callback(Result.failure(error))
    }

    val bluetoothAdapter = state.bluetoothAdapter ?: return callback(
      Result.failure(
        PluginException(
          ErrorCode.INTERNAL_ERROR.code,
          "Bluetooth adapter is null",
          "setAutoPlayPauseStatus"
        )
      )
    )
    if (!bluetoothAdapter.isEnabled) {
      return callback(
        Result.failure(
          PluginException(
            ErrorCode.BLUETOOTH_IS_NOT_AVAILABLE.code,
            "Bluetooth is not available",
            "setAutoPlayPauseStatus"
          )
        )
      )
    }

    val context = state.context ?: return callback(
      Result.failure(
        PluginException(
          ErrorCode.INTERNAL_ERROR.code,
          "Internal error",
          "setAutoPlayPauseStatus"
        )
      )
    )
    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
        ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) !=
        PackageManager.PERMISSION_GRANTED)
    ) {
      return callback(
        Result.failure(
          PluginException(
            ErrorCode.PERMISSION_DENIED.code,
            "Permission is not granted. Please check that you have granted the permission",
            "setAutoPlayPauseStatus"
          )
        )
      )
    }

    if (state.connectedDevice == null) {
      return callback(
        Result.failure(
          PluginException(
            ErrorCode.DEVICE_IS_NOT_CONNECTED.code,
            "Current device is null. Please connect to a device first",
            "setAutoPlayPauseStatus"
          )
        )
      )
    }

    try {
      logger.logInfo("setAutoPlayPauseStatus called enable=$enable (via SDK)")
      val listener = DeviceResponseListener(logger, callback, 3)
      LorvevelSdkManager.INSTANCE.getDeviceControl()?.setAutoPlayPauseStatus(enable, listener)
    } catch (e: Exception) {
      return callback(
        Result.failure(
          PluginException(
            code = ErrorCode.INTERNAL_ERROR.code,
            message = e.message,
            operation = "setAutoPlayPauseStatus",
          )
        )
      )
    }
  }

  /**
   * Reads the auto play-pause flag and takes no arguments. It is also what runs for any handlerId
   * outside 0..18 in onMessage.
   */
  private fun getAutoPlayPauseStatus(params: Any?, holder: ChannelHolder<Any?>) {
    val callback = ResultCallback(holder, 2)

    val logger = state.logger
    if (!state.initialized || logger == null) {
      val error = PluginException(
        ErrorCode.INTERNAL_ERROR.code,
        "Plugin is not initialized",
        "getAutoPlayPauseStatus"
      )
      return callback(Result.failure(error))
    }

    val bluetoothAdapter = state.bluetoothAdapter ?: return callback(
      Result.failure(
        PluginException(
          ErrorCode.INTERNAL_ERROR.code,
          "Bluetooth adapter is null",
          "getAutoPlayPauseStatus"
        )
      )
    )
    if (!bluetoothAdapter.isEnabled) {
      return callback(
        Result.failure(
          PluginException(
            ErrorCode.BLUETOOTH_IS_NOT_AVAILABLE.code,
            "Bluetooth is not available",
            "getAutoPlayPauseStatus"
          )
        )
      )
    }

    val context = state.context ?: return callback(
      Result.failure(
        PluginException(
          ErrorCode.INTERNAL_ERROR.code,
          "Internal error",
          "getAutoPlayPauseStatus"
        )
      )
    )
    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
        ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) !=
        PackageManager.PERMISSION_GRANTED)
    ) {
      return callback(
        Result.failure(
          PluginException(
            ErrorCode.PERMISSION_DENIED.code,
            "Permission is not granted. Please check that you have granted the permission",
            "getAutoPlayPauseStatus"
          )
        )
      )
    }

    if (state.connectedDevice == null) {
      return callback(
        Result.failure(
          PluginException(
            ErrorCode.DEVICE_IS_NOT_CONNECTED.code,
            "Current device is null. Please connect to a device first",
            "getAutoPlayPauseStatus"
          )
        )
      )
    }

    try {
      logger.logInfo("getAutoPlayPauseStatus called (via SDK)")
      val listener = DeviceResponseListener(callback, logger, 0)
      LorvevelSdkManager.INSTANCE.getDeviceControl()?.getAutoPlayPauseStatus(listener)
    } catch (e: Exception) {
      return callback(
        Result.failure(
          PluginException(
            code = ErrorCode.INTERNAL_ERROR.code,
            message = e.message,
            operation = "getAutoPlayPauseStatus"
          )
        )
      )
    }
  }

  /**
   * Sends raw bytes to the connected device as a custom command. The first list element is the
   * ByteArray payload and the second a device id string. Unlike the EQ and device-setting
   * operations, it requires only that context and logger are set, not the initialized flag.
   */
  private fun write(params: Any?, holder: ChannelHolder<Any?>) {
    val list = params as List<*>
    val data = list[0] as ByteArray
    val deviceId = list[1] as String

    val callback = ResultCallback(holder, 18)

    val stateContext = state.context
    val stateLogger = state.logger
    // Context and logger are checked together and paired, so one early return covers both and the
    // code below reads them from env without further null handling.
    val env = if (stateContext != null && stateLogger != null) {
      Pair(stateContext, stateLogger)
    } else {
      return callback(Result.failure(PluginException(ErrorCode.INTERNAL_ERROR.code, "Internal error", "write")))
    }
    val logger = env.second

    val bluetoothAdapter = state.bluetoothAdapter ?: return callback(
      Result.failure(
        PluginException(
          ErrorCode.INTERNAL_ERROR.code,
          "Internal error",
          "write"
        )
      )
    )
    if (!bluetoothAdapter.isEnabled) {
      return callback(
        Result.failure(
          PluginException(
            ErrorCode.BLUETOOTH_IS_NOT_AVAILABLE.code,
            "Bluetooth is not available",
            "write"
          )
        )
      )
    }

    val context = env.first ?: return callback(
      Result.failure(
        PluginException(
          ErrorCode.INTERNAL_ERROR.code,
          "Internal error",
          "write"
        )
      )
    )
    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
        ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) !=
        PackageManager.PERMISSION_GRANTED)
    ) {
      return callback(
        Result.failure(
          PluginException(
            ErrorCode.PERMISSION_DENIED.code,
            "Permission is not granted. Please check that you have granted the permission",
            "write"
          )
        )
      )
    }

    if (state.connectedDevice == null) {
      return callback(
        Result.failure(
          PluginException(
            ErrorCode.DEVICE_IS_NOT_CONNECTED.code,
            "Current device is null. Please connect to a device first",
            "write"
          )
        )
      )
    }

    try {
      val settings = LorvevelCmdSettings()
      // The response type byte is fixed for every write; no caller value changes it.
      settings.setRespType(0x5B.toByte())
      settings.setCommand(data)
      // sendCustomCommand is given no listener, so success is replied as soon as the call returns.
      // It does not confirm that the device received or handled the bytes.
      LorvevelSdkManager.INSTANCE.getDeviceControl()?.sendCustomCommand(settings, null)
      logger.logInfo("Data written successfully: ${data.size} bytes to ")
      return callback(Result.success(Unit))
    } catch (e: Exception) {
      logger.logError("Error writing data: ${e.message}")
      return callback(
        Result.failure(
          PluginException(
            code = ErrorCode.INTERNAL_ERROR.code,
            message = "Could not write data: ${e.message}",
            operation = "write",
          )
        )
      )
    }
  }

  /**
   * Asks the SDK for battery information and takes no arguments. CustomDataListener receives the
   * callback and replies with the result once the SDK delivers it.
   */
  private fun getBatteryStatus(params: Any?, holder: ChannelHolder<Any?>) {
    val callback = ResultCallback(holder, 12)

    val stateContext = state.context
    val stateLogger = state.logger
    val env = if (stateContext != null && stateLogger != null) {
      Pair(stateContext, stateLogger)
    } else {
      return callback(
        Result.failure(PluginException(ErrorCode.INTERNAL_ERROR.code, "Internal error", "getBatteryStatus"))
      )
    }
    val logger = env.second

    val bluetoothAdapter = state.bluetoothAdapter ?: return callback(
      Result.failure(
        PluginException(
          ErrorCode.INTERNAL_ERROR.code,
          "Internal error",
          "getBatteryStatus"
        )
      )
    )
    if (!bluetoothAdapter.isEnabled) {
      return callback(
        Result.failure(
          PluginException(
            ErrorCode.BLUETOOTH_IS_NOT_AVAILABLE.code,
            "Bluetooth is not available",
            "getBatteryStatus"
          )
        )
      )
    }

    val context = env.first ?: return callback(
      Result.failure(
        PluginException(
          ErrorCode.INTERNAL_ERROR.code,
          "Internal error",
          "getBatteryStatus"
        )
      )
    )
    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
        ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) !=
        PackageManager.PERMISSION_GRANTED)
    ) {
      return callback(
        Result.failure(
          PluginException(
            ErrorCode.PERMISSION_DENIED.code,
            "Permission is not granted. Please check that you have granted the permission",
            "getBatteryStatus"
          )
        )
      )
    }

    if (state.connectedDevice == null) {
      return callback(
        Result.failure(
          PluginException(
            ErrorCode.DEVICE_IS_NOT_CONNECTED.code,
            "Current device is null. Please connect to a device first",
            "getBatteryStatus"
          )
        )
      )
    }

    try {
      val listener = CustomDataListener(callback, 0)
      // getDeviceControl() is dereferenced without a safe call here, so a null control throws
      // inside the try and is reported as INTERNAL_ERROR with a "Could not get battery status"
      // message.
      LorvevelSdkManager.INSTANCE.getDeviceControl().getBatteryInfo(listener)
    } catch (e: Exception) {
      logger.logError("Error getting battery status: ${e.message}")
      return callback(
        Result.failure(
          PluginException(
            code = ErrorCode.INTERNAL_ERROR.code,
            message = "Could not get battery status: ${e.message}",
            operation = "getBatteryStatus",
          )
        )
      )
    }
  }

  /**
   * Lists connected Bluetooth devices that expose any of the requested service UUIDs. It walks the
   * A2DP proxy's connected devices and, on API 33 and later when renmeZoProxy is bound, that
   * proxy's connected devices as well, adding one LorvevelFotaInfo for each matching service UUID.
   * An empty result is still a success.
   */
  private fun getLinkedDevices(params: Any?, holder: ChannelHolder<Any?>) {
    val list = params as List<*>
    val uuids = list[0] as List<String>
    val callback = ResultCallback(holder, 1)

    val stateContext = state.context
    val stateLogger = state.logger
    val env = if (stateContext != null && stateLogger != null) {
      Pair(stateContext, stateLogger)
    } else {
      return callback(
        Result.failure(PluginException(ErrorCode.INTERNAL_ERROR.code, "Internal error", "getLinkedDevices"))
      )
    }
    val logger = env.second
    val bluetoothAdapter = state.bluetoothAdapter ?: return callback(Result.failure(PluginException(ErrorCode.INTERNAL_ERROR.code, "Internal error", "getLinkedDevices")))
    if (!bluetoothAdapter.isEnabled) {
      return callback(
        Result.failure(
          PluginException(
            ErrorCode.BLUETOOTH_IS_NOT_AVAILABLE.code,
            "Bluetooth is not available",
            "getLinkedDevices"
          )
        )
      )
    }

    // An A2DP proxy is required even when only renmeZoProxy's devices would match; without it the
    // call fails with A2DP_NOT_AVAILABLE.
    val a2dpProxy = state.a2dpProxy ?: return callback(
      Result.failure(
        PluginException(
          ErrorCode.A2DP_NOT_AVAILABLE.code,
          "A2DP is not available",
          "getLinkedDevices"
        )
      )
    )
    val context = env.first ?: return callback(
      Result.failure(
        PluginException(
          ErrorCode.INTERNAL_ERROR.code,
          "Internal error",
          "getLinkedDevices"
        )
      )
    )
    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
        ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) !=
        PackageManager.PERMISSION_GRANTED)
    ) {
      return callback(
        Result.failure(
          PluginException(
            ErrorCode.PERMISSION_DENIED.code,
            "Permission is not granted. Please check that you have granted the permission",
            "getLinkedDevices"
          )
        )
      )
    }

    val connectedDevices = a2dpProxy.connectedDevices
    val leaConnectedDevices = mutableListOf<BluetoothDevice>()
    val bluetoothDevices = mutableListOf<LorvevelFotaInfo>()
    // An empty uuids list is refused before any matching, since it could never select a device.
    if (uuids.isEmpty()) {
      return callback(
        Result.failure(
          PluginException(
            ErrorCode.INTERNAL_ERROR.code,
            "Internal error: List<String> uuids must not be NULL",
            "getLinkedDevices"
          )
        )
      )
    }

    // Malformed UUID strings are skipped
    val parsedUuids = uuids.mapNotNull { runCatching { UUID.fromString(it) }.getOrNull() }.toSet()
    // Matching is per service UUID. A device that exposes two of the requested UUIDs produces two
    // entries with the same deviceId, one per UUID. If every requested string was malformed, the
    // set is empty and the reply is an empty list.
    for (bluetoothDevice in connectedDevices) {
      logger.logInfo("connectedDevices bluetoothDevice: $bluetoothDevice")
      // A device whose services are not read yet has no UUIDs and is left out.
      val serviceUuids = bluetoothDevice.uuids ?: continue
      for (serviceUuid in serviceUuids) {
        if (parsedUuids.contains(serviceUuid.uuid)) {
          bluetoothDevices.add(
            LorvevelFotaInfo(
              deviceId = bluetoothDevice.address,
              name = bluetoothDevice.name,
              uuid = serviceUuid.uuid.toString()
            )
          )
        }
      }
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // TIRAMISU = 33
      val renmeZoProxy = state.renmeZoProxy
      if (renmeZoProxy != null) {
        leaConnectedDevices.addAll(renmeZoProxy.connectedDevices)
        // A device connected over both profiles is seen in both loops and gets entries from each.
        for (bluetoothDevice in leaConnectedDevices) {
          logger.logInfo("leaConnectedDevices bluetoothDevice: $bluetoothDevice")
          val serviceUuids = bluetoothDevice.uuids ?: continue
          for (serviceUuid in serviceUuids) {
            if (parsedUuids.contains(serviceUuid.uuid)) {
              bluetoothDevices.add(
                LorvevelFotaInfo(
                  deviceId = bluetoothDevice.address,
                  name = bluetoothDevice.name,
                  uuid = serviceUuid.uuid.toString()
                )
              )
            }
          }
        }
      }
    }

    logger.logInfo("bluetoothDevices count: $bluetoothDevices")
    callback(Result.success(bluetoothDevices))
  }

  /**
   * Always replies success, never failure. The value is the stored device when the one-argument
   * isConnected imported from util reports it connected, and null otherwise. That call resolves to
   * util's function, not to this two-argument method.
   */
  private fun isConnected(params: Any?, holder: ChannelHolder<Any?>) {
    val callback = ResultCallback(holder, 16)

    // The device is only reported while it is connected.
    var device: LorvevelFotaInfo? = null
    try {
      if (isConnected(state.connectedDevice)) {
        device = state.connectedDevice
      }
    } catch (e: Exception) {
      state.logger?.logError("Error checking connection status: ${e.message}")
    }
    // An exception from the check is only logged, and device stays null, so the caller sees "not
    // connected" rather than an error.
    return callback(Result.success(device))
  }

  /**
   * Connects to the device at the given address through the connection manager. The arguments are
   * the address and an optional service UUID string. The success reply is not sent here:
   * CallbackAdapter receives the callback and reports the outcome of connectWithWatchdog, which
   * runs in the manager's coroutine scope.
   */
  private fun connect(params: Any?, holder: ChannelHolder<Any?>) {
    val list = params as List<*>
    val deviceId = list[0] as String
    val uuid = list[1] as String?
    val callback = ResultCallback(holder, 3)

    val stateContext = state.context
    val stateLogger = state.logger
    val env = if (stateContext != null && stateLogger != null) {
      Pair(stateContext, stateLogger)
    } else {
      return callback(
        Result.failure(
          PluginException(
            ErrorCode.INTERNAL_ERROR.code,
            "Internal error",
            "connect"
          )
        )
      )
    }
    val logger = env.second
    val bluetoothAdapter = state.bluetoothAdapter ?: return callback(
      Result.failure(
        PluginException(
          ErrorCode.INTERNAL_ERROR.code,
          "Internal error",
          "connect"
        )
      )
    )
    if (!bluetoothAdapter.isEnabled) {
      return callback(
        Result.failure(
          PluginException(
            ErrorCode.BLUETOOTH_IS_NOT_AVAILABLE.code,
            "Bluetooth is not available",
            "connect"
          )
        )
      )
    }
    val context = env.first ?: return callback(
      Result.failure(
        PluginException(
          ErrorCode.INTERNAL_ERROR.code,
          "Internal error",
          "connect"
        )
      )
    )
    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
        ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) !=
        PackageManager.PERMISSION_GRANTED)
    ) {
      return callback(
        Result.failure(
          PluginException(
            ErrorCode.PERMISSION_DENIED.code,
            "Permission is not granted. Please check that you have granted the permission",
            "connect"
          )
        )
      )
    }

    try {
      // getRemoteDevice throws IllegalArgumentException for an address that is not a valid
      // Bluetooth address. That exception lands in the outer catch and replies COULD_NOT_CONNECT,
      // not INVALID_DEVICE_ID.
      val remoteDevice = bluetoothAdapter.getRemoteDevice(deviceId)
      if (remoteDevice == null) {
        logger.logError("Failed to connect to device: $deviceId")
        return callback(
          Result.failure(
            PluginException(
              ErrorCode.INVALID_DEVICE_ID.code,
              "Invalid device ID",
              "connect"
            )
          )
        )
      }

      val lorvevelDevice = LorvevelDevice()
      // The strategy sets no scan window or interval, a connect timeout of 1000, no retries on
      // failure and no offline timeout.
      val strategy: ApiStrategy = DefaultApiStrategy()
      strategy.setNextScanWindow(0)
      strategy.setNextScanInterval(0)
      strategy.setConnectTimeout(1000)
      strategy.setMaxRetryOnFail(0)
      strategy.setOfflineTimeout(0)
      lorvevelDevice.setApiStrategy(strategy)
      lorvevelDevice.setDeviceName(remoteDevice.getName())
      lorvevelDevice.setTargetAddr(deviceId)
      // The protocol chosen here decides, further down, whether the uuid argument is required.
      lorvevelDevice.setPreferredProtocol(ConnectionProtocol.PROTOCOL_SPP)

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // TIRAMISU = 33
        val renmeZoProxy = state.renmeZoProxy
        if (renmeZoProxy != null) {
          // Prefer LE Audio when the device is already connected over it.
          val leaConnectedDevices = renmeZoProxy.connectedDevices
          for (bluetoothDevice in leaConnectedDevices) {
            // Addresses are compared by exact string equality, so deviceId must match
            // BluetoothDevice.address in form, which is upper-case and colon-separated.
            if (bluetoothDevice.address == deviceId) {
              lorvevelDevice.setPreferredProtocol(ConnectionProtocol.PROTOCOL_LEA)
            }
          }
        }
      }

      // SPP needs a service UUID; LE Audio connects without one
      var serviceUuid: UUID? = null
      if (lorvevelDevice.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_SPP) {
        if (uuid != null) {
          // UUID.fromString throws IllegalArgumentException on a malformed string, and the outer
          // catch reports that as COULD_NOT_CONNECT. A null uuid gets INVALID_SERVICE_UUID
          // instead.
          serviceUuid = UUID.fromString(uuid)
        } else {
          return callback(
            Result.failure(
              PluginException(
                ErrorCode.INVALID_SERVICE_UUID.code,
                "Invalid service UUID",
                "connect"
              )
            )
          )
        }
      }
      try {
        val mgr = state.cleanupCallback
        if (mgr != null) {
          val connectCallback = CallbackAdapter(state, lorvevelDevice, callback, 0)
          // The var is copied into a val so that the launched coroutine captures a fixed value,
          // which is null when LE Audio was chosen.
          val targetUuid = serviceUuid
          // launch returns at once, so this method ends without replying; the connection result
          // reaches the channel later through connectCallback.
          mgr.scope.launch {
            mgr.connectWithWatchdog(lorvevelDevice, connectCallback, targetUuid)
          }
        }
      } catch (e: Exception) {
        // Only exceptions raised while building the adapter or launching the coroutine reach this
        // inner catch. Exceptions thrown inside connectWithWatchdog happen in the coroutine and
        // are not caught here.
        return callback(
          Result.failure(
            PluginException(
              code = ErrorCode.COULD_NOT_CONNECT.code,
              message = "Could not connect to device: ${e.message}",
              operation = "connect",
            )
          )
        )
      }
    } catch (e: Exception) {
      logger.logError("Error connecting to device: ${e.message}")
      return callback(
        Result.failure(
          PluginException(
            code = ErrorCode.COULD_NOT_CONNECT.code,
            message = "Could not connect to device: ${e.message}",
            operation = "connect",
          )
        )
      )
    }
  }

  /**
   * Reads device information through DeviceResponseListener, which replies when the SDK answers.
   * It requires, in order, context and logger, the adapter, the adapter being enabled, an A2DP
   * proxy, the permission on Android 12 and later, and a connected device.
   */
  private fun getDeviceInfo(params: Any?, holder: ChannelHolder<Any?>) {
    val callback = ResultCallback(holder, 14)

    val stateContext = state.context
    val stateLogger = state.logger
    val env = if (stateContext != null && stateLogger != null) {
      Pair(stateContext, stateLogger)
    } else {
      return callback(
        Result.failure(
          PluginException(
            ErrorCode.INTERNAL_ERROR.code,
            "Internal error",
            "getDeviceInfo"
          )
        )
      )
    }
    val logger = env.second
    val bluetoothAdapter = state.bluetoothAdapter ?: return callback(Result.failure(PluginException(ErrorCode.INTERNAL_ERROR.code, "Internal error", "getDeviceInfo")))
    if (!bluetoothAdapter.isEnabled) {
      return callback(
        Result.failure(
          PluginException(
            ErrorCode.BLUETOOTH_IS_NOT_AVAILABLE.code,
            "Bluetooth is not available",
            "getDeviceInfo"
          )
        )
      )
    }

    val a2dpProxy = state.a2dpProxy ?: return callback(
      Result.failure(
        PluginException(
          ErrorCode.A2DP_NOT_AVAILABLE.code,
          "A2DP is not available",
          "getDeviceInfo"
        )
      )
    )
    val context = env.first ?: return callback(
      Result.failure(
        PluginException(
          ErrorCode.INTERNAL_ERROR.code,
          "Internal error",
          "getDeviceInfo"
        )
      )
    )
    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
        ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) !=
        PackageManager.PERMISSION_GRANTED)
    ) {
      return callback(
        Result.failure(
          PluginException(
            ErrorCode.PERMISSION_DENIED.code,
            "Permission is not granted. Please check that you have granted the permission",
            "getDeviceInfo"
          )
        )
      )
    }
    if (state.connectedDevice == null) {
      return callback(
        Result.failure(
          PluginException(
            ErrorCode.DEVICE_IS_NOT_CONNECTED.code,
            "Current device is null. Please connect to a device first",
            "getDeviceInfo"
          )
        )
      )
    }

    val listener = DeviceResponseListener(callback, logger, 2)
    LorvevelSdkManager.INSTANCE.getDeviceControl().getDeviceInfo(listener)
  }

  /**
   * Disconnects only the device recorded as connected. A deviceId that differs from
   * state.connectedDevice's id, or any id when nothing is connected, is turned into an exception
   * and reported as INTERNAL_ERROR with a "Could not disconnect" message. Success is replied once
   * connector.disconnect() returns.
   */
  private fun disconnect(params: Any?, holder: ChannelHolder<Any?>) {
    val deviceId = (params as List<*>)[0] as String
    val callback = ResultCallback(holder, 11)

    val stateContext = state.context
    val stateLogger = state.logger
    val env = if (stateContext != null && stateLogger != null) {
      Pair(stateContext, stateLogger)
    } else {
      return callback(
        Result.failure(
          PluginException(
            ErrorCode.INTERNAL_ERROR.code,
            "Internal error",
            "disconnect"
          )
        )
      )
    }

    val logger = env.second
    val bluetoothAdapter = state.bluetoothAdapter ?: return callback(
      Result.failure(
        PluginException(
          ErrorCode.INTERNAL_ERROR.code,
          "Internal error",
          "disconnect"
        )
      )
    )
    if (!bluetoothAdapter.isEnabled) {
      return callback(
        Result.failure(
          PluginException(
            ErrorCode.BLUETOOTH_IS_NOT_AVAILABLE.code,
            "Bluetooth is not available",
            "disconnect"
          )
        )
      )
    }

    val context = env.first ?: return callback(
      Result.failure(
        PluginException(
          ErrorCode.INTERNAL_ERROR.code,
          "Internal error",
          "disconnect"
        )
      )
    )
    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
        ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) !=
        PackageManager.PERMISSION_GRANTED)
    ) {
      return callback(
        Result.failure(
          PluginException(
            ErrorCode.PERMISSION_DENIED.code,
            "Permission is not granted. Please check that you have granted the permission",
            "disconnect"
          )
        )
      )
    }

    try {
      // When connectedDevice is null, this value is null, and no String equals null, so the
      // mismatch branch below is taken.
      val connectedDeviceId = state.connectedDevice?.deviceId
      if (deviceId != connectedDeviceId) {
        logger.logInfo("Requested deviceId:$deviceId is not connected device.")
        val error = "Requested deviceId:$deviceId is not the currently connected device."
        throw Exception(error)
      }

      LorvevelSdkManager.INSTANCE.connector.disconnect()
      return callback(Result.success(Unit))
    } catch (e: Exception) {
      logger.logError("Error disconnecting from device: ${e.message}")
      return callback(
        Result.failure(
          PluginException(
            code = ErrorCode.INTERNAL_ERROR.code,
            message = "Could not disconnect from device: ${e.message}",
            operation = "disconnect",
          )
        )
      )
    }
  }

  /**
   * Switches the SDK's own log output by changing the level on the LorvevelLogger singleton, with
   * one level for enable and another for disable. It checks only that state.logger is set, not the
   * initialized flag, so it can run before initPlugin.
   */
  private fun setSdkLoggerEnabled(params: Any?, holder: ChannelHolder<Any?>) {
    val enable = (params as List<*>)[0] as Boolean
    val callback = ResultCallback(holder, 7)

    val logger = state.logger ?: return callback(
      Result.failure(
        PluginException(
          ErrorCode.INTERNAL_ERROR.code,
          "Internal error: Logger is null",
          "setSdkLoggerEnabled"
        )
      )
    )

    try {
      if (enable) {
        LorvevelLogger.getInstance().setLogLevel(1)
        logger.logInfo("Lorvevel SDK logger enabled")
      } else {
        LorvevelLogger.getInstance().setLogLevel(6)
        logger.logInfo("Lorvevel SDK logger disabled")
      }
      return callback(Result.success(Unit))
    } catch (e: Exception) {
      val action = if (enable) "enable" else "disable"
      logger.logError("Failed to $action Lorvevel SDK logger: ${e.message}")
      return callback(
        Result.failure(
          PluginException(
            ErrorCode.INTERNAL_ERROR.code,
            "Failed to $action Lorvevel SDK logger: ${e.message}",
            "setSdkLoggerEnabled"
          )
        )
      )
    }
  }

  /**
   * Reports the primary earbud side. Unlike the other device operations, it does not require a
   * connected device, so it answers from whatever the SDK singleton currently holds.
   */
  private fun getPrimarySide(params: Any?, holder: ChannelHolder<Any?>) {

    val callback = ResultCallback(holder, 6)

    val stateContext = state.context
    val stateLogger = state.logger
    val env = if (stateContext != null && stateLogger != null) {
      Pair(stateContext, stateLogger)
    } else {
      return callback(
        Result.failure(PluginException(ErrorCode.INTERNAL_ERROR.code, "Internal error", "getPrimarySide"))
      )
    }
    val logger = env.second
    val bluetoothAdapter = state.bluetoothAdapter ?: return callback(
      Result.failure(
        PluginException(
          ErrorCode.INTERNAL_ERROR.code,
          "Internal error",
          "getPrimarySide"
        )
      )
    )
    if (!bluetoothAdapter.isEnabled) {
      return callback(
        Result.failure(
          PluginException(
            ErrorCode.BLUETOOTH_IS_NOT_AVAILABLE.code,
            "Bluetooth is not available",
            "getPrimarySide"
          )
        )
      )
    }

    val context = env.first ?: return callback(
      Result.failure(
        PluginException(
          ErrorCode.INTERNAL_ERROR.code,
          "Internal error",
          "getPrimarySide"
        )
      )
    )
    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
        ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) !=
        PackageManager.PERMISSION_GRANTED)
    ) {
      return callback(
        Result.failure(
          PluginException(
            ErrorCode.PERMISSION_DENIED.code,
            "Permission is not granted. Please check that you have granted the permission",
            "getPrimarySide"
          )
        )
      )
    }

    try {
      // isReserved true maps to EarSide.RIGHT and false to EarSide.LEFT; that value becomes
      // PrimarySide.masterSide.
      val isLeft = if (LorvevelSdkManager.INSTANCE.isReserved) EarSide.RIGHT else EarSide.LEFT
      val primarySide = PrimarySide(masterSide = isLeft)
      return callback(Result.success(primarySide))
    } catch (e: Exception) {
      logger.logError("Error getting primary side: ${e.message}")
      return callback(
        Result.failure(
          PluginException(
            code = ErrorCode.INTERNAL_ERROR.code,
            message = "Could not get primary side: ${e.message}",
            operation = "getPrimarySide",
          )
        )
      )
    }
  }

  /**
   * Sets up the plugin in this order: it stores the adapter, checks BLUETOOTH_CONNECT, binds the
   * profile proxies once, resets the SDK singleton under its flow lock, and marks the plugin
   * initialized with no connected device and a new ConnectionManager. It then registers
   * state.connectionListener on the connector and replies success.
   */
  private fun initPlugin(params: Any?, holder: ChannelHolder<Any?>) {
    val list = params as List<*>
    val options = list[0] as LorvevelPluginOptions
    val callback = ResultCallback(holder, 4)

    // The anonymous function is called at once by the trailing (). Each return inside it leaves
    // only that function after a failure reply, and initPlugin returns its Unit result.
    return fun() {
      val context = state.context
      val logger = state.logger

      if (context == null || logger == null) {
        val error = PluginException(ErrorCode.INTERNAL_ERROR.code, "Internal error", "initPlugin")
        callback(Result.failure(error))
        return
      }

      val env = Pair(context, logger)

      env.let { (context, logger) ->
        if (state.initialized) {
          // A second initPlugin while already initialized releases the existing resources first,
          // then rebuilds everything below as on a first run.
          logger.logWarning("Plugin is already initialized. Possible hot restart detected. Reinitializing...")
          state.releaseResources()
        }

        // The adapter is stored before the permission check, so a permission failure still leaves
        // state.bluetoothAdapter set for the other operations' checks.
        val bluetoothAdapter = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter

        state.bluetoothAdapter = bluetoothAdapter

        // Android 12+ runtime permission check (BLUETOOTH_CONNECT)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
          // Only BLUETOOTH_CONNECT is checked, so the joined list in the message holds at most
          // that one name.
          val missingPermissions = mutableListOf<String>()
          if (ContextCompat.checkSelfPermission(
              context,
              Manifest.permission.BLUETOOTH_CONNECT
            ) != PackageManager.PERMISSION_GRANTED
          ) {
            missingPermissions.add(Manifest.permission.BLUETOOTH_CONNECT)
          }
          if (missingPermissions.isNotEmpty()) {
            val message = "Missing required Bluetooth permission(s): " +
                missingPermissions.joinToString(", ") + ". Please request them at runtime before calling initPlugin."
            logger.logWarning("Bluetooth permission(s) missing on Android 12+: ${missingPermissions.joinToString(", ")}. Aborting initialization.")
            val error = PluginException(ErrorCode.PERMISSION_DENIED.code, message, "initPlugin")
            callback(Result.failure(error))
            return
          }
        }

        // Profile proxies are bound only while not listening. listening is set to true right
        // after, so a later initPlugin does not bind again; an A2DP bind that returned false
        // ends initialization with the failure, and a later initPlugin tries again.
        if (!state.listening) {
          // getProfileProxy returns false when the bind cannot start. The proxy object itself is
          // delivered later, asynchronously, to ProfileServiceListener, so a2dpProxy may still be
          // null right after initPlugin replies.
          if (!bluetoothAdapter.getProfileProxy(context, ProfileServiceListener(state, 0), BluetoothProfile.A2DP)) {
            val error = PluginException(ErrorCode.INTERNAL_ERROR.code, "Internal error", "initPlugin")
            callback(Result.failure(error))
            return
          }

          // Initialize LE Audio (API 33+)
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && // TIRAMISU = 33
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            bluetoothAdapter.isLeAudioSupported() == BluetoothStatusCodes.FEATURE_SUPPORTED
          ) {
            // The LE Audio bind's return value is ignored, so a failure here does not stop
            // initialization.
            bluetoothAdapter.getProfileProxy(context, ProfileServiceListener(state, 1), BluetoothProfile.LE_AUDIO)
          } else {
            // Clearing renmeZoProxy here means getLinkedDevices and connect skip their LE Audio
            // paths when the adapter does not report LE Audio as supported.
            state.renmeZoProxy = null
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
              val status = bluetoothAdapter.isLeAudioSupported()
              // The raw support status is logged only on API 33+, because isRenmeZoSupported does
              // not exist below that level.
              state.logger?.logInfo("LE_AUDIO not supported by adapter (status=$status). Skipping profile binding.")
            }
          }
        }
        state.listening = true

        // Lorvevel SDK initialization with an unknown chip type
        val sdk = LorvevelSdkManager.INSTANCE
        val sdkLogger = sdk.logger
        sdkLogger.d("LorvevelSDK", "function = init()")
        val type = ChipType.UNKNOWN
        val lock = sdk.flowLock
        sdkLogger.d("LorvevelSDK", "function = init(): $type")
        try {
          // tryLock() takes the lock at once if it is free, and only if that fails does the timed
          // tryLock wait up to 3000 ms. Because || stops at the first success, the lock is taken
          // at most once here, which matches the single unlock in finally. If both attempts fail,
          // the reset block is skipped, yet initialization still goes on below.
          if (lock.tryLock() || lock.tryLock(3000L, TimeUnit.MILLISECONDS)) {
            val applicationContext = context.applicationContext
            sdk.chipType = type
            // A new DeviceConnector replaces connector on every init, and the fields after it are nulled together.
            // Nothing set by an earlier init is carried into this one.
            sdk.connector = DeviceConnector(sdk, applicationContext)
            sdk.commonControl = null
            sdk.peqControl = null
            sdk.ab155xFotaControl = null
            sdk.ab1562FotaControl = null
            sdk.ab1568FotaControl = null
            sdk.ab1568RelayFotaControl = null
            sdk.ab155xDeviceControl = null
            sdk.ab1562DeviceControl = null
            sdk.ab1568DeviceControl = null
            sdk.ab158xDeviceControl = null
          }
        } catch (e: Exception) {
          // An exception during the reset, including an interrupted timed wait, is only logged
          // through the SDK logger, and the plugin is still marked initialized below.
          sdkLogger.e(e)
        } finally {
          // The isHeldByCurrentThread guard keeps a timed-out or interrupted acquire from calling
          // unlock on a lock this thread never took, which would throw
          // IllegalMonitorStateException.
          if (lock.isHeldByCurrentThread) lock.unlock()
        }

        // These fields are set whether or not the lock was obtained. connectedDevice is cleared so
        // that isConnected and the device operations see no device until a new connection is made.
        // The fresh ConnectionManager becomes the cleanupCallback whose scope connect launches
        // into.
        state.initialized = true
        state.connectedDevice = null
        state.cleanupCallback = ConnectionManager(logger)
        logger.logInfo("LorvevelSDK successfully initialized")

        // connector is read again from the singleton, so the listener goes onto the connector
        // created above, or onto the earlier one if the reset was skipped.
        val connector = LorvevelSdkManager.INSTANCE.connector
        val connectionListener = state.connectionListener
        connector.logger.d("LorvevelConnector", "function = registerConnectionListener()")
        // The contains check, done under the list's monitor, keeps repeated inits from adding
        // state.connectionListener twice to the same connector.
        synchronized(connector.listeners) {
          if (!connector.listeners.contains(connectionListener)) {
            connector.listeners.add(connectionListener)
          }
        }
        // Success is replied only after the connection listener is in place, so connection events
        // that come after the reply reach state.connectionListener.
        callback(Result.success(Unit))
      }
    }()
  }
}
