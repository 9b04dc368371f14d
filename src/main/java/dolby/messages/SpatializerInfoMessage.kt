/*
 * Carries spatializer detection results to Flutter; toList fixes the field order used for the
 * message, equals compares the toList forms with PigeonUtils.deepEquals, and hashCode hashes that
 * same list.
 */
package dolby.messages

import lorvevel.pigeon.PigeonUtils

data class SpatializerInfoMessage (
  val hasSpatialAudio: Boolean,
  val spatializerType: DolbySpatializerType,
  val confidence: DolbyConfidence,
  val detectionMethods: List<String>,
  val additionalInfo: Map<String?, Any?>
)
{
  fun toList(): List<Any?> {
    return listOf(
      hasSpatialAudio,
      spatializerType,
      confidence,
      detectionMethods,
      additionalInfo,
    )
  }

  override fun equals(other: Any?): Boolean {
    if (other !is SpatializerInfoMessage) {
      return false
    }
    if (this === other) {
      return true
    }
    return PigeonUtils.deepEquals(toList(), other.toList())
  }

  override fun hashCode(): Int = toList().hashCode()
}
