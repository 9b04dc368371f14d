// Stands for the pigeon FlutterError of a bundled Flutter plugin that the obfuscation leaves
// unidentified (h8.q_2; no registry serves it): a Dart error reply's code, message and details.
package h8

class q_2(val code: String, override val message: String?, val details: Any?) : Throwable()
