package dolby.messages

/** getAudioReport's answer: effects, codecs, the phone and (with a detector) spatializer info. */
data class DolbyCheckReport(
    val audioEffects: List<DolbyAudioEffectInfo?>,
    val codecCapabilities: List<DolbyCodecCapabilities?>,
    val deviceInfo: DolbyMediaCodecInfo?,
    val spatializerInfo: SpatializerInfoMessage?
) {
    fun toList(): List<Any?> = listOf(audioEffects, codecCapabilities, deviceInfo, spatializerInfo)
}
