/*
 * Holds one spatial audio detection result, which getAudioReport maps field by field into
 * SpatializerInfoMessage.
 */
package dolby.messages

data class SpatialCapabilityInfo(
    val hasSpatialAudio: Boolean,
    val spatializerType: SpatializerType,
    val confidence: ConfidenceLevel,
    val detectionMethods: List<String>,
    val additionalInfo: Map<String?, Any?>
)
