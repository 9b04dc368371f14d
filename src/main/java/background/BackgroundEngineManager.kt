package background

import android.content.Context
import io.flutter.FlutterInjector
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.loader.FlutterLoader

/**
 * Holds the Flutter engine that GeofencingService starts for background delivery, so that dispose
 * (from that engine's Dart side) can find and destroy it and then run [onEngineDestroyed].
 */
class BackgroundEngineManager(context: Context) {
    val context: Context = context.applicationContext

    /** Finds the app's Dart bundle for the background entry point. */
    val loader: FlutterLoader = FlutterInjector.instance().flutterLoader().also {
        it.startInitialization(this.context)
        it.ensureInitializationComplete(this.context, null)
    }

    var engine: FlutterEngine? = null

    var onEngineDestroyed: (() -> Unit)? = null

    companion object {
        var instance: BackgroundEngineManager? = null
    }
}
