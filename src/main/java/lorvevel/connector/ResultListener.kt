package lorvevel.connector

import com.lorvevel.sdk.api.utils.AudioChannel
import com.lorvevel.sdk.api.utils.DeviceRole

/** Branch numbers of the SDK enums that getDeviceInfo maps, by ordinal; 0 where no branch matches. */
object ResultListener {
    /** 1 and 2 are primary roles, 3 the secondary one. */
    val roleSwitchMap = IntArray(DeviceRole.values().size).also {
        it[DeviceRole.MASTER.ordinal] = 1
        it[DeviceRole.TWS_MASTER.ordinal] = 2
        it[DeviceRole.TWS_SLAVE.ordinal] = 3
    }

    /** 1 is the right channel, 2 the left one. */
    val audioChannelSwitchMap = IntArray(AudioChannel.values().size).also {
        it[AudioChannel.STEREO_RIGHT.ordinal] = 1
        it[AudioChannel.STEREO_LEFT.ordinal] = 2
    }
}
