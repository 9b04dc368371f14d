// Stand-in for background_downloader's background post (obfuscated Q3.C_2): a task, the Dart method
// name, its arguments, and what to do when the post fails (keep the update locally).
package Q3

class C_2(
    @JvmField val a: n1_2,
    @JvmField val b: String,
    @JvmField val c: Any,
    @JvmField val d: suspend () -> Unit
)
