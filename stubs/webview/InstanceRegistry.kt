// Stand-in for webview_flutter_android's pigeon instance manager (renamed webview.InstanceRegistry): native
// instances and the identifiers Dart knows them by. Host-created instances get identifiers from 65536 up.
package webview

import java.util.IdentityHashMap

class InstanceRegistry {
    private val identifiers = IdentityHashMap<Any, Long>()
    private var nextIdentifier = 65536L

    @Synchronized
    fun containsInstance(instance: Any?): Boolean = instance != null && identifiers.containsKey(instance)

    @Synchronized
    fun getIdentifier(instance: Any): Long? = identifiers[instance]

    @Synchronized
    fun getInstance(identifier: Long): Any? = identifiers.entries.firstOrNull { it.value == identifier }?.key

    @Synchronized
    fun addHostCreatedInstance(instance: Any): Long {
        val id = nextIdentifier++
        identifiers[instance] = id
        return id
    }
}
