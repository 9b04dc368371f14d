/*
 * Bridges Android audio state to Flutter: on attach it registers itself as the host call handler
 * through HostApi and subscribes to audio device and spatializer changes, each of which pushes the
 * current Atmos state through notifyStateChanged. Host calls combine SpatializerDetector results
 * with AudioEffect, MediaCodecList and Build data. Fields are filled in onAttachedToEngine and
 * nulled in onDetachedFromEngine, so calls outside that window get fallback values or send
 * nothing.
 */
package dolby.messages

import android.content.Context
import android.media.AudioDeviceCallback
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.media.MediaCodecList
import android.media.Spatializer
import android.media.audiofx.AudioEffect
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.annotation.RequiresApi
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BasicMessageChannel

class DolbyCheckerPlugin : FlutterPlugin, DolbyCheckerApi {

    private var context: Context? = null
    private var channel: ChannelHolder? = null
    private var audioManager: AudioManager? = null
    private var audioDeviceCallback: AudioDeviceCallback? = null
    private var spatializerListener: Spatializer.OnSpatializerStateChangedListener? = null
    private var spatialDetector: SpatializerDetector? = null

    /**
     * True only after addOnSpatializerStateChangedListener returned without throwing;
     * onDetachedFromEngine removes the listener only while this is true.
     */
    private var listenerRegistered: Boolean = false

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        context = flutterPluginBinding.applicationContext
        channel = ChannelHolder(flutterPluginBinding.binaryMessenger)
        HostApi.setUp(flutterPluginBinding.binaryMessenger, this)
        
        // The safe cast leaves audioManager null if the service is missing; every later use goes
        // through ?. so registration is skipped rather than failing.
        audioManager = context?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        spatialDetector = context?.let { SpatializerDetector(it) }

        // Register callbacks
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Adding or removing any audio device, whatever its kind, triggers a fresh state push.
            audioDeviceCallback = object : AudioDeviceCallback() {
                 @RequiresApi(Build.VERSION_CODES.M)
                override fun onAudioDevicesAdded(addedDevices: Array<out AudioDeviceInfo>?) {
                    notifyStateChanged()
                }
                @RequiresApi(Build.VERSION_CODES.M)
                override fun onAudioDevicesRemoved(removedDevices: Array<out AudioDeviceInfo>?) {
                    notifyStateChanged()
                }
            }
            // The main-looper Handler makes the device callbacks, and so notifyStateChanged, run
            // on the main thread.
            audioManager?.registerAudioDeviceCallback(audioDeviceCallback, Handler(Looper.getMainLooper()))
        }
        
        // Spatializer exists only from API 32, so older devices get device-change notifications
        // only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S_V2) {
            audioManager?.spatializer?.let { spatializer ->
                try {
                    spatializerListener = object : Spatializer.OnSpatializerStateChangedListener {
                        override fun onSpatializerEnabledChanged(spat: Spatializer, enabled: Boolean) {
                            notifyStateChanged()
                        }

                        override fun onSpatializerAvailableChanged(spat: Spatializer, available: Boolean) {
                            notifyStateChanged()
                        }
                    }
                    // The lambda acts as the Executor: each listener callback is posted to the
                    // main looper, the same thread the device callbacks use. The !! cannot fail
                    // because the listener was assigned on the previous statement.
                    spatializer.addOnSpatializerStateChangedListener(
                        { runnable -> runnable?.let { r -> Handler(Looper.getMainLooper()).post(r) } },
                        spatializerListener!!
                    )
                    // Set after the add call, so a throw leaves the flag false and the catch
                    // clears the listener.
                    listenerRegistered = true
                } catch (e: Exception) {
                    spatializerListener = null
                    listenerRegistered = false
                }
            }
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        HostApi.setUp(binding.binaryMessenger, null)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            audioDeviceCallback?.let { audioManager?.unregisterAudioDeviceCallback(it) }
        }
        // The flag guard skips removal when registration failed or never ran; a removal that still
        // throws IllegalArgumentException is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S_V2 && listenerRegistered) {
            try {
                spatializerListener?.let { listener ->
                    audioManager?.spatializer?.removeOnSpatializerStateChangedListener(listener)
                }
            } catch (e: IllegalArgumentException) {
                // Handle case where listener was already removed or never added
            }
            listenerRegistered = false
        }
        // With these cleared, isDolbyAtmosCapable returns false, getDolbyAtmosState returns
        // UNKNOWN and notifyStateChanged sends nothing.
        context = null
        channel = null
        audioManager = null
        audioDeviceCallback = null
        spatializerListener = null
        spatialDetector = null
    }

    override fun isDolbyAtmosCapable(): Boolean {
        // A null detector makes the chain null, which never equals DOLBY_ATMOS, so the answer is
        // false.
        return spatialDetector?.detectSpatializer()?.spatializerType == SpatializerType.DOLBY_ATMOS
    }

    /**
     * Gives UNKNOWN when there is no detector or the detected type is not Dolby Atmos; otherwise
     * ENABLED or DISABLED from the platform spatializer. Example: an Atmos device on API 31 skips
     * the spatializer check and gets DISABLED, and a missing audioManager on API 32 also gives
     * DISABLED because null is not true.
     */
    override fun getDolbyAtmosState(): DolbyAudioEffect {
        val detector = spatialDetector ?: return DolbyAudioEffect.UNKNOWN
        val spatialInfo = detector.detectSpatializer()
        if (spatialInfo.spatializerType != SpatializerType.DOLBY_ATMOS) {
            return DolbyAudioEffect.UNKNOWN // Not an Atmos-enabled device
        }

        // If it's Atmos-capable, check the enabled state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S_V2) {
            return if (audioManager?.spatializer?.isEnabled == true) {
                DolbyAudioEffect.ENABLED
            } else {
                DolbyAudioEffect.DISABLED
            }
        }
        
        return DolbyAudioEffect.DISABLED
    }

    /**
     * Each section has its own try, so a failure while querying effects or codecs leaves that list
     * empty without losing the rest of the report.
     */
    override fun getAudioReport(): DolbyCheckReport {
        val effects = try {
            // Null descriptor fields become empty strings, and a null array from queryEffects
            // becomes an empty list.
            AudioEffect.queryEffects()?.map {
                DolbyAudioEffectInfo(
                    name = it.name ?: "",
                    connectionMode = it.connectMode ?: "",
                    type = it.type?.toString() ?: ""
                )
            } ?: emptyList()
        } catch (e: Exception) {
            Log.d("DolbyCheckerAndroid", "Error querying audio effects", e)
            emptyList()
        }

        val codecs = try {
            MediaCodecList(MediaCodecList.ALL_CODECS).codecInfos.map { codecInfo ->
                DolbyCodecCapabilities(
                    codecName = codecInfo.name,
                    supportedTypes = codecInfo.supportedTypes.toList(),
                    isEncoder = codecInfo.isEncoder
                )
            }
        } catch (e: Exception) {
            Log.d("DolbyCheckerAndroid", "Error querying media codecs", e)
            emptyList()
        }

        val deviceInfo = DolbyMediaCodecInfo(
            manufacturer = Build.MANUFACTURER,
            model = Build.MODEL,
            osVersionRelease = Build.VERSION.RELEASE,
            osVersionSdkInt = Build.VERSION.SDK_INT.toLong(),
            releaseType = Build.TYPE,
            securityPatch = Build.VERSION.SECURITY_PATCH
        )

        val spatializerInfo = spatialDetector?.let { detector ->
            val info = detector.detectSpatializer()
            SpatializerInfoMessage(
                hasSpatialAudio = info.hasSpatialAudio,
                spatializerType = when (info.spatializerType) {
                    // These when expressions are exhaustive, so adding a SpatializerType or
                    // ConfidenceLevel value fails compilation until it is mapped to the message
                    // enums here.
                    SpatializerType.DOLBY_ATMOS -> DolbySpatializerType.DOLBY_ATMOS
                    SpatializerType.DOLBY_AUDIO -> DolbySpatializerType.DOLBY_AUDIO
                    SpatializerType.SAMSUNG_360 -> DolbySpatializerType.SAMSUNG360
                    SpatializerType.SONY_360RA -> DolbySpatializerType.SONY360RA
                    SpatializerType.GENERIC -> DolbySpatializerType.GENERIC
                    SpatializerType.UNKNOWN -> DolbySpatializerType.UNKNOWN
                },
                confidence = when (info.confidence) {
                    ConfidenceLevel.HIGH -> DolbyConfidence.HIGH
                    ConfidenceLevel.MEDIUM -> DolbyConfidence.MEDIUM
                    ConfidenceLevel.LOW -> DolbyConfidence.LOW
                },
                detectionMethods = info.detectionMethods,
                additionalInfo = info.additionalInfo
            )
        }

        return DolbyCheckReport(
            audioEffects = effects,
            codecCapabilities = codecs,
            deviceInfo = deviceInfo,
            spatializerInfo = spatializerInfo
        )
    }
    
    /**
     * Called from the device and spatializer callbacks on the main thread; the state is computed
     * before the channel check, so it is read even when nothing will be sent.
     */
    internal fun notifyStateChanged() {
        val state = getDolbyAtmosState()
        val holder = channel ?: return
        // Sends the new state to the Flutter side over its own channel
        val separatedSuffix = if (holder.channelSuffix.isNotEmpty()) ".${holder.channelSuffix}" else ""
        val channelName =
            "dev.flutter.pigeon.dolby_checker_platform_interface.DolbyCheckerFlutterApi.onDolbyAtmosStateChanged$separatedSuffix"
        // The state goes out wrapped in a one-element list, and the empty reply callback ignores
        // any answer or error from Flutter.
        BasicMessageChannel<Any?>(holder.binaryMessenger, channelName, ChannelHolder.messageCodec)
            .send(listOf(state)) { }
    }
}
