package lorvevel.connector

/** The pigeon error of the connector's channels (code, message, details) is [PluginException]. */
typealias FlutterError = PluginException
