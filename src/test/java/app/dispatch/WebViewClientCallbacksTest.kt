/*
 * Builds one WebViewClientProxy over a ProxyApiRegistrar bound to a DartConsole's messenger and an
 * InstanceRegistry. It runs DispatchTask kinds and looks for the expected line in the console's
 * event log. A line is the channel prefix, the method name and the bracketed argument list, so
 * arguments are matched by their toString. The media DispatchTask shares the simple name and is
 * imported under an alias.
 */
package app.dispatch

import android.net.Uri
import android.webkit.ClientCertRequest
import android.webkit.HttpAuthHandler
import android.webkit.WebResourceRequest
import android.webkit.WebView
import app.media.io.DispatchTask as MediaDispatchTask
import console.DartConsole
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import webview.InstanceRegistry
import webview.ProxyApiRegistrar
import webview.WebViewClientApi
import webview.WebViewClientProxy
import java.security.Principal
import java.security.PrivateKey
import java.security.cert.X509Certificate

/** webview_flutter's WebViewClient callbacks: each sends its pigeon message, with its arguments, on its channel. */
@RunWith(RobolectricTestRunner::class)
class WebViewClientCallbacksTest {
    private val dart = DartConsole(System.out)
    private val registry = InstanceRegistry()
    /**
     * JUnit makes a new instance per test, so each test gets its own console, registry and proxy.
     */
    private val client = WebViewClientProxy(WebViewClientApi(ProxyApiRegistrar(dart.messenger, registry)))
    private val view = WebView(RuntimeEnvironment.getApplication())
    private val channel = "event dev.flutter.pigeon.webview_flutter_android.WebViewClient."

    init {
        // The proxy must be in the registry before any task sends for it; kind 14 shows that an
        // unregistered one sends nothing.
        registry.addHostCreatedInstance(client)
    }

    @Test
    fun kind13ClientCertRequest() {
        // Only host and port return values; the other methods are empty because the message
        // carries the request object itself.
        val request = object : ClientCertRequest() {
            override fun getKeyTypes(): Array<String>? = null
            override fun getPrincipals(): Array<Principal>? = null
            override fun getHost() = "example.com"
            override fun getPort() = 443
            override fun proceed(privateKey: PrivateKey?, chain: Array<X509Certificate>?) {}
            override fun ignore() {}
            override fun cancel() {}
        }
        DispatchTask(client, view, request, 13).run()
        assertTrue(dart.awaitEvent("${channel}onReceivedClientCertRequest [$client, $view, $request]", 2000))
    }

    @Test
    fun kind14RequestLoadingAndNothingForAnUnknownClient() {
        val request = object : WebResourceRequest {
            override fun getUrl(): Uri = Uri.parse("https://example.com/")
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // Same API but never registered; it runs first, and no event may mention it.
        val unknown = WebViewClientProxy(client.api)
        DispatchTask(unknown, view, request, 14).run()
        DispatchTask(client, view, request, 14).run()
        assertTrue(dart.awaitEvent("${channel}requestLoading [$client, $view, $request]", 2000))
        assertFalse(dart.events.any { it.contains(unknown.toString()) })
    }

    @Test
    fun mediaKind2LoginRequest() {
        // The realm, account and args strings follow client and view unchanged.
        MediaDispatchTask(client, view, "realm", "account", "args", 2).run()
        assertTrue(dart.awaitEvent("${channel}onReceivedLoginRequest [$client, $view, realm, account, args]", 2000))
    }

    @Test
    fun mediaKind3HttpAuthRequest() {
        val handler = HttpAuthHandler()
        // Host and realm follow the handler in that order.
        MediaDispatchTask(client, view, handler, "example.com", "realm", 3).run()
        assertTrue(dart.awaitEvent("${channel}onReceivedHttpAuthRequest [$client, $view, $handler, example.com, realm]", 2000))
    }
}
