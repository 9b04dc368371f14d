/*
 * Holds a ChannelMessenger and an always-empty channel suffix, and offers one shared codec, a
 * LorvevelConnectorApiEventsCodec created on first access.
 */
package lorvevel.connector

import channel.ChannelCodec
import channel.ChannelMessenger

class LorvevelConnectorApi(val binaryMessenger: ChannelMessenger) {
    val messageChannelSuffix: String = ""

    companion object {
        /** The codec used by LorvevelConnectorApi.  */
        val codec: ChannelCodec by lazy {
            LorvevelConnectorApiEventsCodec()
        }
    }
}
