/*
 * Each source is queried on its own, and a query that throws is logged and counts as finding
 * nothing, so detection itself does not fail. What is found goes into a list of method tags and an
 * ordered info map. The type is then picked by a fixed priority, and its confidence follows from
 * the type and, for DOLBY_AUDIO, from how many sources agreed. All of it is returned as one
 * SpatialCapabilityInfo.
 */
package dolby.messages

import android.content.Context
import android.media.AudioManager
import android.media.MediaCodecList
import android.media.MediaFormat
import android.media.Spatializer
import android.media.audiofx.AudioEffect
import android.os.Build
import android.util.Log

/**
 * Works out which spatial audio the phone has from what the platform reports: the audio effects
 * installed (a Dolby effect), the decoders (Atmos streams are E-AC-3 JOC or AC-4), the platform
 * spatializer (API 32+) and the maker. A Dolby effect together with an Atmos decoder is Dolby
 * Atmos; a Dolby effect or decoder alone is Dolby Audio; otherwise a spatializer that renders
 * immersive audio is the maker's (Samsung, Sony) or a generic one.
 */
class SpatializerDetector(private val context: Context) {

    fun detectSpatializer(): SpatialCapabilityInfo {
        // Tags of the sources that gave evidence, in the order they are checked: audio_effect,
        // media_codec, spatializer.
        val methods = mutableListOf<String>()
        // LinkedHashMap keeps the keys in insertion order.
        val additionalInfo = LinkedHashMap<String?, Any?>()

        // A null effect list counts as empty. An effect with a null name is kept as an empty
        // string, so it still counts towards the effect check.
        val dolbyEffects = try {
            AudioEffect.queryEffects()
                ?.filter { isDolby(it.name) || isDolby(it.implementor) }
                ?.map { it.name ?: "" } ?: emptyList()
        } catch (e: Exception) {
            Log.d(TAG, "Error querying audio effects", e)
            emptyList()
        }
        if (dolbyEffects.isNotEmpty()) {
            methods.add("audio_effect")
            additionalInfo["dolbyEffects"] = dolbyEffects
        }

        val decoders = try {
            // Encoders are dropped; only decoders count.
            MediaCodecList(MediaCodecList.ALL_CODECS).codecInfos.filter { !it.isEncoder }
        } catch (e: Exception) {
            Log.d(TAG, "Error querying media codecs", e)
            emptyList()
        }
        // Types are lowercased before matching. Since ATMOS_TYPES is contained in DOLBY_TYPES, any
        // decoder found here also lands in dolbyDecoders.
        val atmosDecoders = decoders.filter { codec -> codec.supportedTypes.any { it.lowercase() in ATMOS_TYPES } }
            .map { it.name }
        val dolbyDecoders = decoders.filter { codec -> codec.supportedTypes.any { it.lowercase() in DOLBY_TYPES } }
            .map { it.name }
        if (dolbyDecoders.isNotEmpty()) {
            methods.add("media_codec")
            additionalInfo["dolbyDecoders"] = dolbyDecoders
        }
        // Atmos decoders are recorded but add no tag of their own; the media_codec tag already
        // covers them.
        if (atmosDecoders.isNotEmpty()) {
            additionalInfo["atmosDecoders"] = atmosDecoders
        }

        var immersive = false
        // S_V2 is API 32, where AudioManager.getSpatializer first appears. On older releases
        // immersive stays false, so only DOLBY_ATMOS, DOLBY_AUDIO or UNKNOWN can result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S_V2) {
            try {
                val spatializer = (context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager)?.spatializer
                if (spatializer != null) {
                    val level = spatializer.immersiveAudioLevel
                    additionalInfo["immersiveAudioLevel"] = level.toLong()
                    additionalInfo["spatializerAvailable"] = spatializer.isAvailable
                    additionalInfo["spatializerEnabled"] = spatializer.isEnabled
                    // Any level other than NONE counts as immersive, whether or not the
                    // spatializer is available or enabled.
                    immersive = level != Spatializer.SPATIALIZER_IMMERSIVE_LEVEL_NONE
                    if (immersive) {
                        methods.add("spatializer")
                    }
                }
            } catch (e: Exception) {
                Log.d(TAG, "Error querying the spatializer", e)
            }
        }

        // Lowercased so the maker comparisons below don't depend on case. A null maker becomes the
        // empty string, which matches no maker branch.
        val manufacturer = Build.MANUFACTURER?.lowercase() ?: ""
        additionalInfo["manufacturer"] = manufacturer

        // The first true branch wins. A phone with an immersive spatializer and a matching effect
        // is DOLBY_AUDIO, not the maker's type. A matching effect plus an E-AC-3 JOC decoder is
        // DOLBY_ATMOS.
        val type = when {
            dolbyEffects.isNotEmpty() && atmosDecoders.isNotEmpty() -> SpatializerType.DOLBY_ATMOS
            dolbyEffects.isNotEmpty() || dolbyDecoders.isNotEmpty() -> SpatializerType.DOLBY_AUDIO
            immersive && manufacturer == "samsung" -> SpatializerType.SAMSUNG_360
            immersive && manufacturer == "sony" -> SpatializerType.SONY_360RA
            immersive -> SpatializerType.GENERIC
            else -> SpatializerType.UNKNOWN
        }
        // For example, a matching effect plus a plain AC-3 decoder is DOLBY_AUDIO at MEDIUM, a
        // plain AC-3 decoder alone is LOW, and the maker and generic types are MEDIUM.
        val confidence = when (type) {
            SpatializerType.DOLBY_ATMOS -> ConfidenceLevel.HIGH
            // Effect and decoder agreeing are surer than either one alone.
            SpatializerType.DOLBY_AUDIO ->
                if (dolbyEffects.isNotEmpty() && dolbyDecoders.isNotEmpty()) ConfidenceLevel.MEDIUM else ConfidenceLevel.LOW
            SpatializerType.UNKNOWN -> ConfidenceLevel.LOW
            else -> ConfidenceLevel.MEDIUM
        }
        // hasSpatialAudio is true for every type except UNKNOWN.
        return SpatialCapabilityInfo(
            hasSpatialAudio = type != SpatializerType.UNKNOWN,
            spatializerType = type,
            confidence = confidence,
            detectionMethods = methods,
            additionalInfo = additionalInfo
        )
    }

    /**
     * Null text never matches.
     */
    private fun isDolby(text: String?): Boolean = text?.contains("dolby", ignoreCase = true) == true

    private companion object {
        const val TAG = "DolbyCheckerAndroid"
        val ATMOS_TYPES = setOf(MediaFormat.MIMETYPE_AUDIO_EAC3_JOC, MediaFormat.MIMETYPE_AUDIO_AC4)
        /**
         * The Atmos types plus plain AC-3 and E-AC-3.
         */
        val DOLBY_TYPES = ATMOS_TYPES + setOf(MediaFormat.MIMETYPE_AUDIO_AC3, MediaFormat.MIMETYPE_AUDIO_EAC3)
    }
}
