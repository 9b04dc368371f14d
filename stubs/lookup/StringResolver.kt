// Stands for the Flutter asset lookup that a pigeon host handler (SwitchCallbackDispatcher) answers with,
// named lookup.StringResolver by the code: the key under which a Flutter asset is found among the app's
// assets, as the engine's FlutterLoader gives it.
package lookup

import io.flutter.FlutterInjector

object StringResolver {
    @JvmStatic
    fun resolve(name: String): String = FlutterInjector.instance().flutterLoader().getLookupKeyForAsset(name)
}
