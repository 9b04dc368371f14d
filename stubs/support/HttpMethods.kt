// Stand-in for FlutterFire firebase_performance's HTTP method mapping (renamed support.HttpMethods): the pigeon
// method to Firebase Performance's method name ("GET", "POST", ...).
package support

import io.flutter.plugins.firebase.performance.HttpMethod

object HttpMethods {
    @JvmStatic
    fun toName(method: HttpMethod): String = method.name
}
