// Stand-in for background_downloader's Task (obfuscated Q3.n1_2; a Flutter plugin no registry serves),
// with the members the app calls: taskId, updates, retriesRemaining, options, and its JSON form.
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
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put

class n1_2(
    /** taskId */
    @JvmField val a_3: String,
    /** updates */
    @JvmField val o: c2_2 = c2_2.statusAndProgress,
    /** retriesRemaining */
    @JvmField val r: Int = 0,
    /** options */
    @JvmField val x: TaskOptions? = null
) {
    // Tasks are the same task when their ids are equal.
    override fun equals(other: Any?) = other is n1_2 && other.a_3 == a_3
    override fun hashCode() = a_3.hashCode()

    companion object {
        fun serializer(): KSerializer<n1_2> = TaskSerializer
    }
}

/** background_downloader's TaskOptions: c is the raw handle of the Dart onTaskFinished callback. */
class TaskOptions(@JvmField val c: Long? = null)

/** The JSON object of a task, as the plugin exchanges it with Dart. */
object TaskSerializer : KSerializer<n1_2> {
    override val descriptor = PrimitiveSerialDescriptor("Q3.Task", PrimitiveKind.STRING)

    fun toJson(task: n1_2): JsonObject = buildJsonObject {
        put("taskId", task.a_3)
        put("updates", task.o.ordinal)
        put("retriesRemaining", task.r)
        task.x?.let { put("options", buildJsonObject { put("onTaskFinishedRawHandle", it.c) }) }
    }

    fun fromJson(json: JsonObject): n1_2 {
        val options = json["options"]?.takeIf { it != JsonNull }?.jsonObject
        return n1_2(
            json.getValue("taskId").jsonPrimitive.content,
            c2_2.values()[json["updates"]?.jsonPrimitive?.int ?: c2_2.statusAndProgress.ordinal],
            json["retriesRemaining"]?.jsonPrimitive?.int ?: 0,
            options?.let { TaskOptions(it["onTaskFinishedRawHandle"]?.jsonPrimitive?.longOrNull) }
        )
    }

    override fun serialize(encoder: Encoder, value: n1_2) = (encoder as JsonEncoder).encodeJsonElement(toJson(value))

    override fun deserialize(decoder: Decoder): n1_2 = fromJson((decoder as JsonDecoder).decodeJsonElement().jsonObject)
}
