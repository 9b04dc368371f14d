// Stand-in for background_downloader's background-channel queue (obfuscated Q3.Z0_2): posts for Dart go
// into c in order; a holds the ids of tasks that finished and b the time the last one did.
package Q3

import kotlinx.coroutines.channels.Channel

object Z0_2 {
    @JvmField val a = Channel<String>(Channel.UNLIMITED)
    @JvmField var b: Long = 0L
    @JvmField val c = Channel<C_2>(Channel.UNLIMITED)
}
