// Stand-in for background_downloader's EnqueueItem (obfuscated Q3.a0_2): a task to enqueue with its
// notification config and resume data.
package Q3

import android.content.Context

class a0_2(
    @JvmField val a: Context,
    @JvmField val b: n1_2,
    @JvmField val c: String?,
    @JvmField val d: g1_2?
)
