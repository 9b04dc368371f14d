// Stand-in for background_downloader's TaskException (obfuscated Q3.p1): type, httpResponseCode, description.
package Q3

class p1(
    /** type */
    @JvmField val a: b0_2,
    /** httpResponseCode, -1 when none */
    @JvmField val b: Int = -1,
    /** description */
    @JvmField val c: String = ""
)
