// Stand-in for background_downloader's TaskStatusUpdate (obfuscated Q3.F1_2): a task's new status with
// the exception and response details of a final state, and its JSON form.
package Q3

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.int
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

class F1_2(
    /** task */
    @JvmField val a: n1_2,
    /** taskStatus */
    @JvmField val b: C1_2,
    /** exception */
    @JvmField val c: p1?,
    /** responseBody */
    @JvmField val d: String?,
    /** responseStatusCode */
    @JvmField val e: Int?,
    /** responseHeaders */
    @JvmField val f: Map<String, Any?>?,
    /** mimeType */
    @JvmField val g: String?,
    /** charSet */
    @JvmField val h: String?
) {
    companion object {
        fun serializer(): KSerializer<F1_2> = TaskStatusUpdateSerializer
    }
}

object TaskStatusUpdateSerializer : KSerializer<F1_2> {
    override val descriptor = PrimitiveSerialDescriptor("Q3.TaskStatusUpdate", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: F1_2) = (encoder as JsonEncoder).encodeJsonElement(buildJsonObject {
        put("task", TaskSerializer.toJson(value.a))
        put("taskStatus", value.b.ordinal)
        value.c?.let { put("exception", buildJsonObject { put("type", it.a.name); put("httpResponseCode", it.b); put("description", it.c) }) }
        put("responseBody", value.d)
        put("responseStatusCode", value.e)
        value.f?.let { headers -> put("responseHeaders", buildJsonObject { headers.forEach { put(it.key, it.value?.toString()) } }) }
        put("mimeType", value.g)
        put("charSet", value.h)
    })

    override fun deserialize(decoder: Decoder): F1_2 {
        val json = (decoder as JsonDecoder).decodeJsonElement().jsonObject
        fun text(key: String) = json[key]?.jsonPrimitive?.contentOrNull
        val exception = json["exception"]?.takeIf { it != JsonNull }?.jsonObject?.let {
            p1(b0_2.valueOf(it.getValue("type").jsonPrimitive.content), it["httpResponseCode"]?.jsonPrimitive?.int ?: -1,
                it["description"]?.jsonPrimitive?.contentOrNull ?: "")
        }
        val headers = (json["responseHeaders"] as? JsonObject)?.mapValues { it.value.jsonPrimitive.contentOrNull }
        return F1_2(TaskSerializer.fromJson(json.getValue("task").jsonObject), C1_2.values()[json.getValue("taskStatus").jsonPrimitive.int],
            exception, text("responseBody"), json["responseStatusCode"]?.jsonPrimitive?.intOrNull, headers, text("mimeType"), text("charSet"))
    }
}
