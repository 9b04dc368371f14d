// Stand-in for FlutterFire firebase_crashlytics' plugin (renamed crashlyticsbridge.CrashlyticsPluginHandler):
// whether Crashlytics collection is on for an app. The plugin reads the flag Crashlytics stored, then the
// manifest; with neither set, as here, it follows the app's data collection flag.
package crashlyticsbridge

import firebasecore.CoreApp

class CrashlyticsPluginHandler {
    companion object {
        @JvmStatic
        fun isCollectionEnabled(plugin: CrashlyticsPluginHandler, app: CoreApp): Boolean = app.isDataCollectionEnabled()
    }
}
