// Stand-in for background_downloader's re-enqueue queue (obfuscated Q3.m2_2): b carries the tasks to
// enqueue again, and null once no task is left to re-enqueue.
package Q3

import kotlinx.coroutines.channels.Channel

object m2_2 {
    @JvmField val b = Channel<a0_2?>(Channel.UNLIMITED)
}
