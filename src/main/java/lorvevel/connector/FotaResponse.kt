package lorvevel.connector

import lorvevel.pigeon.PigeonUtils

/**
 * Carries a FOTA state with an optional percentage and error text. Equality compares the three
 * fields with PigeonUtils.deepEquals on toList, and hashing uses that same list.
 */
data class FotaResponse (
  val fotaStatus: FotaState,
  val percentage: Long? = null,
  val errorMessage: String? = null
)
{
  fun toList(): List<Any?> {
    return listOf<Any?>(fotaStatus, percentage, errorMessage)
  }
  override fun equals(other: Any?): Boolean {
    if (other !is FotaResponse) {
      return false
    }
    if (this === other) {
      return true
    }
    return PigeonUtils.deepEquals(toList(), other.toList())
  }

  override fun hashCode(): Int = toList().hashCode()
}
