/*
 * Extends Flutter's standard message codec so that app-specific types can travel over a platform
 * channel, with `codecType` choosing one of eight fixed groups of custom types. Group 0 adds none,
 * and codecType values outside 0 to 8 also fall back to the base codec. Inside a group, each
 * custom type owns a tag byte from 129 upward. An enum is written as its tag followed by its `raw`
 * value as a Long, and a record type is written as its tag followed by a list of its fields.
 * `readValueOfType` rebuilds the objects from those lists by position. Because groups reuse the
 * same tag numbers for unrelated types, both ends of a channel must use the same `codecType`, or
 * values decode as the wrong type.
 */
package unnamed

import lorvevel.connector.LorvevelAudioChannel
import lorvevel.connector.LorvevelConnectionMode
import lorvevel.connector.LorvevelDeviceType
import lorvevel.connector.LorvevelEarSide
import lorvevel.connector.DeviceInfo as LorvevelFotaInfo
import lorvevel.connector.LorvevelFotaMode
import lorvevel.connector.LorvevelFotaSettings as LorvevelFotaRequest
import lorvevel.connector.LorvevelFotaTarget
import lorvevel.connector.LorvevelFotaType
import lorvevel.connector.LorvevelLinkState
import lorvevel.connector.LorvevelSignalMetrics
import lorvevel.connector.LorvevelSignalReport
import lorvevel.connector.LorvevelPluginOptions as LorvevelStringListPair
import lorvevel.connector.BatteryStatus as LorvevelVersion
import lorvevel.connector.EqPayload
import lorvevel.connector.FotaResponse
import lorvevel.connector.FotaState as FotaStatus
import lorvevel.connector.EarSide as MasterSide
import lorvevel.connector.PrimarySide

import io.flutter.plugin.common.StandardMessageCodec as BaseMessageCodec

import namedmap.NamedMapMessage

import io.flutter.plugins.firebase.performance.HttpMethod
import io.flutter.plugins.firebase.performance.HttpMetricAttributes
import io.flutter.plugins.firebase.performance.HttpMetricOptions
import io.flutter.plugins.firebase.performance.TraceAttributes

import app.bridge.DolbyAudioProfile
import app.bridge.DolbyConfidenceLevel
import app.bridge.DolbyDecoderStatus
import app.bridge.DolbyMediaCodecKind
import app.bridge.DolbyOutputMode
import app.bridge.DolbyStreamType

import bluetooth.classic.BluetoothClassicConnectionType
import bluetooth.classic.BluetoothClassicSocketConfig
import bluetooth.classic.DeviceInfo
import bluetooth.classic.InitResult

import dolby.messages.DolbyConfidence as ConfidenceLevelMessage
import dolby.messages.DolbyAudioEffect
import dolby.messages.DolbyAudioEffectInfo
import dolby.messages.DolbyCheckReport
import dolby.messages.DolbyCodecCapabilities
import dolby.messages.DolbyMediaCodecInfo
import dolby.messages.SpatializerInfoMessage
import dolby.messages.DolbySpatializerType as SpatializerTypeMessage

import geofencing.Geofence
import geofencing.GeofenceTransition
import geofencing.GeofencingEvent

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

/**
 * Message codec; [codecType] selects which set of custom types it reads and writes.
 */
class DeviceMessageCodec(val codecType: Int) : BaseMessageCodec() {
    /**
     * Called by the base codec once it has read a tag byte that it does not treat as a built-in
     * type; the branch is picked first by `codecType` and then by the tag. Each custom branch
     * calls `readValue` again to decode the payload that follows the tag, and that call runs
     * through this same override, so enums and records nested inside a list payload arrive already
     * rebuilt. A null payload yields null. A payload of the wrong shape, or a list with too few
     * entries, throws from the cast or the index instead of returning null.
     */
    override fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? {
        when (codecType) {
            // Group 0 registers no custom tags, so every byte goes to the base codec unchanged.
            0 -> { return super.readValueOfType(type, buffer) }
            1 -> return when (type) {
                // Enum decoding: the payload is read as a Long, narrowed to Int and matched
                // against each constant's `raw`. For example, tag 129 followed by 2 gives the
                // first LorvevelDeviceType whose raw is 2. A number that no constant carries gives
                // null rather than an exception.
                129.toByte() -> (readValue(buffer) as Long?)?.toInt()?.let { raw -> LorvevelDeviceType.values().firstOrNull{ it.raw == (raw) } }
                130.toByte() -> (readValue(buffer) as Long?)?.toInt()?.let { raw -> LorvevelConnectionMode.values().firstOrNull{ it.raw == (raw) } }
                131.toByte() -> (readValue(buffer) as Long?)?.toInt()?.let { raw -> LorvevelAudioChannel.values().firstOrNull{ it.raw == (raw) } }
                132.toByte() -> (readValue(buffer) as Long?)?.toInt()?.let { raw -> LorvevelEarSide.values().firstOrNull{ it.raw == (raw) } }
                133.toByte() -> (readValue(buffer) as Long?)?.toInt()?.let { raw -> LorvevelLinkState.values().firstOrNull{ it.raw == (raw) } }
                134.toByte() -> (readValue(buffer) as Long?)?.toInt()?.let { raw -> LorvevelFotaMode.values().firstOrNull{ it.raw == (raw) } }
                135.toByte() -> (readValue(buffer) as Long?)?.toInt()?.let { raw -> LorvevelFotaTarget.values().firstOrNull{ it.raw == (raw) } }
                136.toByte() -> (readValue(buffer) as Long?)?.toInt()?.let { raw -> LorvevelFotaType.values().firstOrNull{ it.raw == (raw) } }
                137.toByte() -> (readValue(buffer) as Long?)?.toInt()?.let { raw -> FotaStatus.values().firstOrNull{ it.raw == (raw) } }
                138.toByte() -> (readValue(buffer) as Long?)?.toInt()?.let { raw -> MasterSide.values().firstOrNull{ it.raw == (raw) } }
                // Tag 139 expects a list of 19 entries, with positions matching the list the
                // writer takes from `toList()`. Only entries 0 and 1 are cast as non-null. Entries
                // 9, 13, 14 and 16 are enums carrying their own tags 133, 132, 130 and 131, so the
                // nested `readValue` has already turned them into constants before these casts
                // run.
                139.toByte() -> {
                    (readValue(buffer) as? List<Any?>)?.let {
                        LorvevelFotaInfo(
                                deviceId = it[0] as String,
                                name = it[1] as String,
                                pid = it[2] as String?,
                                vid = it[3] as String?,
                                mid = it[4] as String?,
                                firmwareVersion = it[5] as String?,
                                mac = it[6] as String?,
                                deviceName = it[7] as String?,
                                batteryLevel = it[8] as Long?,
                                linkState = it[9] as LorvevelLinkState?,
                                connectable = it[10] as Boolean?,
                                scannedTimestamp = it[11] as Long?,
                                crc = it[12] as String?,
                                protocol = it[13] as LorvevelEarSide?,
                                connectionMode = it[14] as LorvevelConnectionMode?,
                                uuid = it[15] as String?,
                                audioChannel = it[16] as LorvevelAudioChannel?,
                                relatedDeviceMac = it[17] as String?,
                                targetAddress = it[18] as String?
                        )
                    }
                }
                // The two positions mirror the writer's `listOf(value.first, value.second)`; both
                // lists must be present, although their elements may be null.
                140.toByte() -> {
                    (readValue(buffer) as? List<Any?>)?.let {
                        LorvevelStringListPair(
                                first = it[0] as List<String?>,
                                second = it[1] as List<String?>
                        )
                    }
                }
                // All three entries are cast as non-null Longs, so a list holding a null at any
                // position throws instead of producing an object.
                141.toByte() -> {
                    (readValue(buffer) as? List<Any?>)?.let {
                        LorvevelVersion(
                                left = it[0] as Long,
                                right = it[1] as Long,
                                box = it[2] as Long
                        )
                    }
                }
                // Entry 0 was written under tag 137 and has been decoded to a FotaStatus constant
                // by the time of this cast. An unknown raw value there comes back null, and the
                // non-null cast then fails.
                142.toByte() -> {
                    (readValue(buffer) as? List<Any?>)?.let {
                        FotaResponse(
                                fotaStatus = it[0] as FotaStatus,
                                percentage = it[1] as Long?,
                                errorMessage = it[2] as String?
                        )
                    }
                }
                // Three of the five entries are enums (tags 136, 135 and 134) decoded by the
                // nested read. The file path and the threshold are required as well, so no field
                // of this record may be null.
                143.toByte() -> {
                    (readValue(buffer) as? List<Any?>)?.let {
                        LorvevelFotaRequest(
                                type = it[0] as LorvevelFotaType,
                                target = it[1] as LorvevelFotaTarget,
                                file = it[2] as String,
                                mode = it[3] as LorvevelFotaMode,
                                threshold = it[4] as Long
                        )
                    }
                }
                // The one-field record still travels as a one-element list, mirroring the writer's
                // `listOf(value.masterSide)`.
                144.toByte() -> {
                    (readValue(buffer) as? List<Any?>)?.let {
                        PrimarySide(
                                masterSide = it[0] as MasterSide
                        )
                    }
                }
                // The constructor is called by position, so this order has to stay in step with
                // the order of the writer's `asList()`. Every entry may be null, and the two
                // middle lists are passed through without checking their elements.
                145.toByte() -> {
                    (readValue(buffer) as? List<Any?>)?.let {
                        EqPayload(
                                it[0] as Long?,
                                it[1] as List<Any?>?,
                                it[2] as List<Any?>?,
                                it[3] as Boolean?
                        )
                    }
                }
                // The band type is read as a Long and the other three entries as Doubles, all
                // required.
                146.toByte() -> {
                    (readValue(buffer) as? List<Any?>)?.let {
                        LorvevelSignalMetrics(
                                bandType = it[0] as Long,
                                gainValue = it[1] as Double,
                                frequency = it[2] as Double,
                                qValue = it[3] as Double
                        )
                    }
                }
                // Entry 5 may hold a nested tag-145 value, which the recursive read has already
                // rebuilt into an EqPayload through the branch above.
                147.toByte() -> {
                    (readValue(buffer) as? List<Any?>)?.let {
                        LorvevelSignalReport(
                                categoryId = it[0] as Long,
                                status = it[1] as Long?,
                                leftGain = it[2] as Double,
                                rightGain = it[3] as Double,
                                masterGain = it[4] as Double,
                                payload = it[5] as EqPayload?
                        )
                    }
                }
                else -> { return super.readValueOfType(type, buffer) }
            }
            // Group 2 has one custom tag. Its payload is a name and an optional map whose keys and
            // values are left untyped.
            2 -> return when (type) {
                129.toByte() -> {
                    (readValue(buffer) as? List<Any?>)?.let {
                        NamedMapMessage(
                                name = it[0] as String,
                                map = it[1] as Map<Any?, Any?>?
                        )
                    }
                }
                else -> { return super.readValueOfType(type, buffer) }
            }
            // Group 3 pairs one enum, under tag 129, with three record types whose constructors
            // take their fields by position.
            3 -> return when (type) {
                129.toByte() -> (readValue(buffer) as Long?)?.toInt()?.let { raw -> HttpMethod.values().firstOrNull{ it.raw == (raw) } }
                // The order is URL then method, matching the writer's `listOf(value.url,
                // value.httpMethod)`. The method was encoded under tag 129 and is already a
                // constant when it is cast here.
                130.toByte() -> {
                    (readValue(buffer) as? List<Any?>)?.let {
                        HttpMetricOptions(
                                it[0] as String,
                                it[1] as HttpMethod
                        )
                    }
                }
                // Three optional Longs, an optional String and an optional untyped map, in the
                // order produced by the writer's `toList()`.
                131.toByte() -> {
                    (readValue(buffer) as? List<Any?>)?.let {
                        HttpMetricAttributes(
                                it[0] as Long?,
                                it[1] as Long?,
                                it[2] as Long?,
                                it[3] as String?,
                                it[4] as Map<Any?, Any?>?
                        )
                    }
                }
                // Both entries are optional maps; the cast does not check the type of keys or
                // values.
                132.toByte() -> {
                    (readValue(buffer) as? List<Any?>)?.let {
                        TraceAttributes(
                                it[0] as Map<Any?, Any?>?,
                                it[1] as Map<Any?, Any?>?
                        )
                    }
                }
                else -> { return super.readValueOfType(type, buffer) }
            }
            // Both tags in this group carry the same single optional Boolean, so only the tag byte
            // tells the two message types apart.
            4 -> return when (type) {
                129.toByte() -> {
                    (readValue(buffer) as? List<Any?>)?.let {
                        EnabledStateMessage(
                                enabled = it[0] as Boolean?
                        )
                    }
                }
                130.toByte() -> {
                    (readValue(buffer) as? List<Any?>)?.let {
                        DisabledStateMessage(
                                enabled = it[0] as Boolean?
                        )
                    }
                }
                else -> { return super.readValueOfType(type, buffer) }
            }
            // Group 5 holds only enums, each decoded by matching its Long `raw` as in group 1; an
            // unmatched number yields null.
            5 -> return when (type) {
                129.toByte() -> (readValue(buffer) as Long?)?.toInt()?.let { raw -> DolbyAudioProfile.values().firstOrNull{ it.raw == (raw) } }
                130.toByte() -> (readValue(buffer) as Long?)?.toInt()?.let { raw -> DolbyConfidenceLevel.values().firstOrNull{ it.raw == (raw) } }
                131.toByte() -> (readValue(buffer) as Long?)?.toInt()?.let { raw -> DolbyMediaCodecKind.values().firstOrNull{ it.raw == (raw) } }
                132.toByte() -> (readValue(buffer) as Long?)?.toInt()?.let { raw -> DolbyStreamType.values().firstOrNull{ it.raw == (raw) } }
                133.toByte() -> (readValue(buffer) as Long?)?.toInt()?.let { raw -> DolbyOutputMode.values().firstOrNull{ it.raw == (raw) } }
                134.toByte() -> (readValue(buffer) as Long?)?.toInt()?.let { raw -> DolbyDecoderStatus.values().firstOrNull{ it.raw == (raw) } }
                else -> { return super.readValueOfType(type, buffer) }
            }
            // In group 6, tag 129 carries the connection-type enum that also appears nested inside
            // the tag-130 record.
            6 -> return when (type) {
                129.toByte() -> (readValue(buffer) as Long?)?.toInt()?.let { raw -> BluetoothClassicConnectionType.values().firstOrNull{ it.raw == (raw) } }
                130.toByte() -> {
                    (readValue(buffer) as? List<Any?>)?.let {
                        InitResult(
                                connectionType = it[0] as BluetoothClassicConnectionType
                        )
                    }
                }
                // Address and name are required. Type and strength are optional Strings, and the
                // UUID list is required but may contain nulls.
                131.toByte() -> {
                    (readValue(buffer) as? List<Any?>)?.let {
                        DeviceInfo(
                                address = it[0] as String,
                                name = it[1] as String,
                                type = it[2] as String?,
                                strength = it[3] as String?,
                                uuids = it[4] as List<String?>
                        )
                    }
                }
                // Both UUID lists must be present, and the service UUID may be absent.
                132.toByte() -> {
                    (readValue(buffer) as? List<Any?>)?.let {
                        BluetoothClassicSocketConfig(
                                uuids = it[0] as List<String?>,
                                insecureUuids = it[1] as List<String?>,
                                serviceUuid = it[2] as String?
                        )
                    }
                }
                else -> { return super.readValueOfType(type, buffer) }
            }
            // Group 7 starts with three enums under tags 129 to 131, which records later in the
            // group refer to.
            7 -> return when (type) {
                129.toByte() -> (readValue(buffer) as Long?)?.toInt()?.let { raw -> DolbyAudioEffect.values().firstOrNull{ it.raw == (raw) } }
                130.toByte() -> (readValue(buffer) as Long?)?.toInt()?.let { raw -> SpatializerTypeMessage.values().firstOrNull{ it.raw == (raw) } }
                131.toByte() -> (readValue(buffer) as Long?)?.toInt()?.let { raw -> ConfidenceLevelMessage.values().firstOrNull{ it.raw == (raw) } }
                132.toByte() -> {
                    (readValue(buffer) as? List<Any?>)?.let {
                        DolbyAudioEffectInfo(
                                name = it[0] as String,
                                connectionMode = it[1] as String,
                                type = it[2] as String
                        )
                    }
                }
                133.toByte() -> {
                    (readValue(buffer) as? List<Any?>)?.let {
                        DolbyCodecCapabilities(
                                codecName = it[0] as String,
                                supportedTypes = it[1] as List<String>,
                                isEncoder = it[2] as Boolean
                        )
                    }
                }
                134.toByte() -> {
                    (readValue(buffer) as? List<Any?>)?.let {
                        DolbyMediaCodecInfo(
                                manufacturer = it[0] as String,
                                model = it[1] as String,
                                osVersionRelease = it[2] as String,
                                osVersionSdkInt = it[3] as Long,
                                releaseType = it[4] as String,
                                securityPatch = it[5] as String?
                        )
                    }
                }
                // This record nests the other custom types: its two lists hold items written under
                // tags 132 and 133, and its last two entries are optional tag-134 and tag-136
                // records, all rebuilt by the recursive read before these casts.
                135.toByte() -> {
                    (readValue(buffer) as? List<Any?>)?.let {
                        DolbyCheckReport(
                                audioEffects = it[0] as List<DolbyAudioEffectInfo?>,
                                codecCapabilities = it[1] as List<DolbyCodecCapabilities?>,
                                deviceInfo = it[2] as DolbyMediaCodecInfo?,
                                spatializerInfo = it[3] as SpatializerInfoMessage?
                        )
                    }
                }
                // The spatializer type and confidence entries are enums from tags 130 and 131 and
                // are required, so an unmatched raw value there fails the cast. The map is cast to
                // String keys without checking them.
                136.toByte() -> {
                    (readValue(buffer) as? List<Any?>)?.let {
                        SpatializerInfoMessage(
                                hasSpatialAudio = it[0] as Boolean,
                                spatializerType = it[1] as SpatializerTypeMessage,
                                confidence = it[2] as ConfidenceLevelMessage,
                                detectionMethods = it[3] as List<String>,
                                additionalInfo = it[4] as Map<String?, Any?>
                        )
                    }
                }
                else -> { return super.readValueOfType(type, buffer) }
            }
            // Group 8 has the transition enum under tag 129 and two record types, with tag 131
            // nesting tag-130 items.
            8 -> return when (type) {
                129.toByte() -> (readValue(buffer) as Long?)?.toInt()?.let { raw -> GeofenceTransition.values().firstOrNull{ it.raw == (raw) } }
                130.toByte() -> {
                    (readValue(buffer) as? List<Any?>)?.let {
                        Geofence(
                                id = it[0] as String,
                                latitude = it[1] as Double,
                                longitude = it[2] as Double,
                                radius = it[3] as Double
                        )
                    }
                }
                // The geofence list is optional and holds items rebuilt through tag 130. The
                // transition is required, so an unknown raw number for it fails the cast.
                131.toByte() -> {
                    (readValue(buffer) as? List<Any?>)?.let {
                        GeofencingEvent(
                                geofences = it[0] as List<Geofence>?,
                                geofenceTransition = it[1] as GeofenceTransition
                        )
                    }
                }
                else -> { return super.readValueOfType(type, buffer) }
            }
            else -> return super.readValueOfType(type, buffer)
        }
    }

    /**
     * Mirror of `readValueOfType`: a matched value writes its tag byte and then its payload
     * through a recursive `writeValue`, so custom values inside a payload list get their own tags.
     * Each `when` tests its types in order and stops at the first match. Any value no branch
     * matches, including nulls, strings, numbers, lists and maps, goes to the base codec. The base
     * codec calls back into this override for list and map elements.
     */
    override fun writeValue(stream: ByteArrayOutputStream, value: Any?) {
        when (codecType) {
            // Writing for group 0 defers entirely to the base codec, matching the read side.
            0 -> { super.writeValue(stream, value) }
            // The LorvevelFotaInfo and DeviceInfo aliases name different classes from different
            // packages than the DeviceInfo matched in group 6, so the two checks do not overlap.
            1 -> when (value) {
                is LorvevelDeviceType -> { stream.write(129); writeValue(stream, value.raw.toLong()) }
                is LorvevelConnectionMode -> { stream.write(130); writeValue(stream, value.raw.toLong()) }
                is LorvevelAudioChannel -> { stream.write(131); writeValue(stream, value.raw.toLong()) }
                is LorvevelEarSide -> { stream.write(132); writeValue(stream, value.raw.toLong()) }
                is LorvevelLinkState -> { stream.write(133); writeValue(stream, value.raw.toLong()) }
                is LorvevelFotaMode -> { stream.write(134); writeValue(stream, value.raw.toLong()) }
                is LorvevelFotaTarget -> { stream.write(135); writeValue(stream, value.raw.toLong()) }
                is LorvevelFotaType -> { stream.write(136); writeValue(stream, value.raw.toLong()) }
                is FotaStatus -> { stream.write(137); writeValue(stream, value.raw.toLong()) }
                is MasterSide -> { stream.write(138); writeValue(stream, value.raw.toLong()) }
                is LorvevelFotaInfo -> { stream.write(139); writeValue(stream, value.toList()) }
                is LorvevelStringListPair -> { stream.write(140); writeValue(stream, listOf(value.first, value.second)) }
                is LorvevelVersion -> { stream.write(141); writeValue(stream, value.toList()) }
                is FotaResponse -> { stream.write(142); writeValue(stream, value.toList()) }
                is LorvevelFotaRequest -> { stream.write(143); writeValue(stream, value.toList()) }
                is PrimarySide -> { stream.write(144); writeValue(stream, listOf(value.masterSide)) }
                is EqPayload -> { stream.write(145); writeValue(stream, value.asList()) }
                is LorvevelSignalMetrics -> { stream.write(146); writeValue(stream, value.toList()) }
                is LorvevelSignalReport -> { stream.write(147); writeValue(stream, value.toList()) }
            else -> super.writeValue(stream, value) }
            // Here tag 129 is NamedMapMessage, not the LorvevelDeviceType that tag 129 means in
            // group 1.
            2 -> when (value) {
                is NamedMapMessage -> { stream.write(129); writeValue(stream, listOf(value.name, value.map)) }
            else -> super.writeValue(stream, value) }
            // The enum goes out as its `raw` number under tag 129. The options record is written
            // field by field with an explicit list, and the other two records use their own
            // `toList()`.
            3 -> when (value) {
                is HttpMethod -> { stream.write(129); writeValue(stream, value.raw.toLong()) }
                is HttpMetricOptions -> { stream.write(130); writeValue(stream, listOf(value.url, value.httpMethod)) }
                is HttpMetricAttributes -> { stream.write(131); writeValue(stream, value.toList()) }
                is TraceAttributes -> { stream.write(132); writeValue(stream, value.toList()) }
            else -> super.writeValue(stream, value) }
            // Both branches write a one-element list holding `enabled`. The tag byte, 129 or 130,
            // is what lets the reader rebuild the right class.
            4 -> when (value) {
                is EnabledStateMessage -> { stream.write(129); writeValue(stream, listOf(value.enabled)) }
                is DisabledStateMessage -> { stream.write(130); writeValue(stream, listOf(value.enabled)) }
            else -> super.writeValue(stream, value) }
            // Group 5 only writes enums, each as its tag followed by `raw` widened to Long, which
            // is the form the reader narrows back with `toInt()`.
            5 -> when (value) {
                is DolbyAudioProfile -> { stream.write(129); writeValue(stream, value.raw.toLong()) }
                is DolbyConfidenceLevel -> { stream.write(130); writeValue(stream, value.raw.toLong()) }
                is DolbyMediaCodecKind -> { stream.write(131); writeValue(stream, value.raw.toLong()) }
                is DolbyStreamType -> { stream.write(132); writeValue(stream, value.raw.toLong()) }
                is DolbyOutputMode -> { stream.write(133); writeValue(stream, value.raw.toLong()) }
                is DolbyDecoderStatus -> { stream.write(134); writeValue(stream, value.raw.toLong()) }
            else -> super.writeValue(stream, value) }
            // The InitResult payload is a one-element list whose element is itself written under
            // tag 129 by the recursive call.
            6 -> when (value) {
                is BluetoothClassicConnectionType -> { stream.write(129); writeValue(stream, value.raw.toLong()) }
                is InitResult -> { stream.write(130); writeValue(stream, listOf(value.connectionType)) }
                is DeviceInfo -> { stream.write(131); writeValue(stream, value.toList()) }
                is BluetoothClassicSocketConfig -> { stream.write(132); writeValue(stream, value.toList()) }
            else -> super.writeValue(stream, value) }
            // Records in this group may contain the enums above and one another. Each nested value
            // is tagged by the recursive write, which is what lets tag 135 carry whole lists of
            // tag-132 and tag-133 items.
            7 -> when (value) {
                is DolbyAudioEffect -> { stream.write(129); writeValue(stream, value.raw.toLong()) }
                is SpatializerTypeMessage -> { stream.write(130); writeValue(stream, value.raw.toLong()) }
                is ConfidenceLevelMessage -> { stream.write(131); writeValue(stream, value.raw.toLong()) }
                is DolbyAudioEffectInfo -> { stream.write(132); writeValue(stream, value.toList()) }
                is DolbyCodecCapabilities -> { stream.write(133); writeValue(stream, value.toList()) }
                is DolbyMediaCodecInfo -> { stream.write(134); writeValue(stream, value.toList()) }
                is DolbyCheckReport -> { stream.write(135); writeValue(stream, value.toList()) }
                is SpatializerInfoMessage -> { stream.write(136); writeValue(stream, value.toList()) }
            else -> super.writeValue(stream, value) }
            // Geofence is serialised through `toValueList()` rather than `toList()`. The event
            // writes its geofence list and transition explicitly, in the positions the reader
            // expects.
            8 -> when (value) {
                is GeofenceTransition -> { stream.write(129); writeValue(stream, value.raw.toLong()) }
                is Geofence -> { stream.write(130); writeValue(stream, value.toValueList()) }
                is GeofencingEvent -> { stream.write(131); writeValue(stream, listOf(value.geofences, value.geofenceTransition)) }
            else -> super.writeValue(stream, value) }
            else -> super.writeValue(stream, value)
        }
    }
}
