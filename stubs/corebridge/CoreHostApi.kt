// Stand-in for FlutterFire firebase_core's pigeon messages (renamed corebridge): the Dart-side copy of an app's
// options and the reply to an app's initialization (name, options, data collection flag, plugin constants).
package corebridge

import firebasecore.CoreOptions

data class PigeonOptions(val apiKey: String, val appId: String, val messagingSenderId: String?, val projectId: String?)

class AppInitMessage {
    var name: String? = null
    var options: PigeonOptions? = null
    var dataCollectionEnabled: Boolean? = null
    var pluginConstants: Map<String, Any>? = null
}

object CoreHostApi {
    @JvmStatic
    fun toPigeonOptions(options: CoreOptions) =
        PigeonOptions(options.apiKey, options.applicationId, options.gcmSenderId, options.projectId)
}
