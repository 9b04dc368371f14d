// Stand-in for webview_flutter_android's WebViewClient implementation (renamed webview.WebViewClientProxy) and
// the pigeon pieces it reaches: its API (`api`), whose registrar holds the messenger, the instance manager and
// the codec. The codec writes an instance the manager knows as tag 128 and its identifier; a native instance
// not known yet is added first (the plugin creates its Dart copy at that point); tag 128 reads back as the
// instance with that identifier.
package webview

import android.webkit.WebViewClient
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

class WebViewClientProxy(@JvmField val api: WebViewClientApi) : WebViewClient() {
    /** Read by the no-op reply callback (SelectorFunction 13) so that the class is initialized first. */
    companion object
}

class WebViewClientApi(@JvmField val registrar: ProxyApiRegistrar)

class ProxyApiRegistrar(@JvmField val messenger: BinaryMessenger, @JvmField val instanceManager: InstanceRegistry) {
    private val codec = object : StandardMessageCodec() {
        override fun writeValue(stream: ByteArrayOutputStream, value: Any?) {
            if (value == null || value is Boolean || value is Number || value is String || value is ByteArray ||
                value is List<*> || value is Map<*, *>) {
                super.writeValue(stream, value)
                return
            }
            val id = instanceManager.getIdentifier(value) ?: instanceManager.addHostCreatedInstance(value)
            stream.write(128)
            super.writeValue(stream, id)
        }

        override fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? =
            if (type == 128.toByte()) instanceManager.getInstance((readValue(buffer) as Number).toLong())
            else super.readValueOfType(type, buffer)
    }

    fun getCodec(): StandardMessageCodec = codec
}
