// Stand-in for Firebase Sessions' SessionConfigs (obfuscated E6.k_2): the cached session settings, each null
// until fetched; `b` is the serializer's default value, which replaces a corrupt configs store.
package E6

data class k_2(
    val sessionsEnabled: Boolean?,
    val sessionSamplingRate: Double?,
    val sessionTimeoutSeconds: Int?,
    val cacheDurationSeconds: Int?,
    val cacheUpdatedTimeSeconds: Long?,
) {
    companion object {
        @JvmField val b = k_2(null, null, null, null, null)
    }
}
