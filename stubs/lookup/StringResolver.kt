// Stands for the Flutter asset lookup (FlutterLoader.getLookupKeyForAsset; the Flutter engine is not served)
// that a pigeon host handler answers with, named lookup.StringResolver by the code: the path of a Flutter
// asset inside the app's assets.
package lookup

import java.io.File

object StringResolver {
    @JvmStatic
    fun resolve(name: String): String = "flutter_assets" + File.separator + name
}
