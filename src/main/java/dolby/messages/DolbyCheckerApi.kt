package dolby.messages

/**
 * The host side of DolbyCheckerHostApi: what HostApi.setUp binds to its three channels.
 */
interface DolbyCheckerApi {
    fun isDolbyAtmosCapable(): Boolean
    fun getDolbyAtmosState(): DolbyAudioEffect
    fun getAudioReport(): DolbyCheckReport
}
