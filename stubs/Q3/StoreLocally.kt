// Stand-ins for background_downloader's "store locally" fallbacks (obfuscated Q3.H1_2, I1_2, K1_2): when
// an update cannot be posted to Dart it is kept in the plugin's preferences, in a JSON map by task id,
// for Dart to fetch later.
package Q3

import android.content.SharedPreferences
import kotlin.concurrent.write
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlin.coroutines.Continuation

/** storeLocally(prefsKey, taskId, item, prefs): puts item (JSON text) into the JSON map kept under prefsKey. */
internal fun storeLocally(prefsKey: String, taskId: String, item: String, prefs: SharedPreferences) {
    val mapSerializer = MapSerializer(String.serializer(), String.serializer())
    B_2.z.write {
        val map = Json.decodeFromString(mapSerializer, prefs.getString(prefsKey, "{}")!!).toMutableMap()
        map[taskId] = item
        prefs.edit().putString(prefsKey, Json.encodeToString(mapSerializer, map)).apply()
    }
}

/** progress update: task, progress, expectedFileSize */
class H1_2(val task: n1_2, val progress: Double, val expectedFileSize: Long, val prefs: SharedPreferences, completion: Continuation<*>?) : suspend () -> Unit {
    override suspend fun invoke() {
        val update = buildJsonObject { put("task", TaskSerializer.toJson(task)); put("progress", progress); put("expectedFileSize", expectedFileSize) }
        storeLocally("com.bbflight.background_downloader.progressUpdateMap", task.a_3, update.toString(), prefs)
    }
}

/** resume data */
class I1_2(val resumeData: g1_2, val prefs: SharedPreferences, completion: Continuation<*>?) : suspend () -> Unit {
    override suspend fun invoke() {
        storeLocally("com.bbflight.background_downloader.resumeDataMap", resumeData.a.a_3, resumeData.toJson().toString(), prefs)
    }
}

/** status update */
class K1_2(val task: n1_2, val update: F1_2, val prefs: SharedPreferences, completion: Continuation<*>?) : suspend () -> Unit {
    override suspend fun invoke() {
        storeLocally("com.bbflight.background_downloader.statusUpdateMap", task.a_3, Json.encodeToString(F1_2.serializer(), update), prefs)
    }
}
