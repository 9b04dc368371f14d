// Stand-in for webview_flutter_android's pigeon instance manager (renamed webview.InstanceRegistry): native
// instances and the identifiers Dart knows them by. Host-created instances get identifiers from 65536 up;
// Dart-created ones come with their identifier (app.bridge.IdRequestHandler), which must be new.
package webview

import app.bridge.IdRequestHandler
import java.util.IdentityHashMap

class InstanceRegistry : IdRequestHandler {
    private val identifiers = IdentityHashMap<Any, Long>()
    private var nextIdentifier = 65536L

    @Synchronized
    fun containsInstance(instance: Any?): Boolean = instance != null && identifiers.containsKey(instance)

    @Synchronized
    fun getIdentifier(instance: Any): Long? = identifiers[instance]

    @Synchronized
    fun getInstance(identifier: Long): Any? = identifiers.entries.firstOrNull { it.value == identifier }?.key

    @Synchronized
    override fun handle(identifier: Long, instance: Any) {
        require(identifiers.values.none { it == identifier }) { "Identifier has already been added: $identifier" }
        identifiers[instance] = identifier
    }

    @Synchronized
    fun addHostCreatedInstance(instance: Any): Long {
        val id = nextIdentifier++
        identifiers[instance] = id
        return id
    }
}
