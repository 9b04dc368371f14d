// Stand-in for background_downloader's ResumeData (obfuscated Q3.g1_2): task, data, requiredStartByte, eTag.
package Q3

import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class g1_2(
    @JvmField val a: n1_2,
    @JvmField val b: String,
    @JvmField val c: Long,
    @JvmField val d: String?
) {
    fun toJson() = buildJsonObject {
        put("task", TaskSerializer.toJson(a))
        put("data", b)
        put("requiredStartByte", c)
        put("eTag", d)
    }
}
