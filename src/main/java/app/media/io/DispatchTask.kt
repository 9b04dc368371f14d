/*
 * Runs one of five deferred jobs chosen by kind, with its inputs carried in the generic argument
 * fields and cast back to concrete types on entry. Kind 0 releases an AudioTrack and keeps a
 * shared count of pending releases. Kind 1 serializes a task callback to JSON and sends it over a
 * Flutter method channel. Kinds 2 and 3 forward WebView login and HTTP auth requests through
 * Pigeon message channels, and any other kind opens a Bluetooth RFCOMM connection and reports the
 * outcome on the plugin's main handler. Each argument cast throws if the caller passed a value of
 * another type.
 */
package app.media.io

import tasks.AirohaRequest
import Q3.n1_2 as BeforeTaskStartCallback
import Q3.F1_2 as TaskFinishedCallback
import kotlinx.serialization.builtins.nullable
import app.sessions.SelectorFunction
import bluetooth.classic.BluetoothClassicPlugin
import bluetooth.classic.BluetoothEventsApi
import bluetooth.classic.RfcommConnection
import android.bluetooth.BluetoothDevice
import android.media.AudioTrack
import android.os.Handler
import android.util.Log
import android.webkit.HttpAuthHandler
import android.webkit.WebView
import java.io.IOException

/** Runnable whose work is selected by [kind]; the other fields are its arguments. */
class DispatchTask(
    @JvmField val target: Any?,
    @JvmField val firstArg: Any?,
    @JvmField val secondArg: Any?,
    @JvmField val thirdArg: Any?,
    @JvmField val fourthArg: Any?,
    @JvmField val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val audioTrack = target as AudioTrack
                val audioTrackReleasingConditionVariable =
                    firstArg as v6.c_2?
                val handler = secondArg as Handler
                val tuple = thirdArg as B0.S_2
                val releaseCondition = fourthArg as t5.b_2
                // flush and release sit inside try so the finally block still signals and
                // decrements the pending count when either call throws; without that the count
                // would never fall back to zero.
                try {
                    audioTrack.flush()
                    audioTrack.release()
                } finally {
                    if (audioTrackReleasingConditionVariable != null) {
                        // The completion job is posted only when a condition variable was supplied
                        // and the handler's looper thread is still alive.
                        if (handler.looper.thread.isAlive) {
                            handler.post(
                                A5.h_2(
                                    audioTrackReleasingConditionVariable,
                                    4,
                                    tuple
                                )
                            )
                        }
                    }
                    releaseCondition.b()
                    // The shared release executor is shut down once no release is pending.
                    synchronized(B0.Q_2.m0) {
                        // The counter and the executor are read and changed only while holding the
                        // lock on m0, so two releases finishing together cannot both act on the
                        // same count.
                        B0.Q_2.o0--
                        if (B0.Q_2.o0 == 0) {
                            B0.Q_2.n0.shutdown()
                            B0.Q_2.n0 = null
                        }
                    }
                }
            }
            1 -> {
                // Only one payload is encoded: callInfo when it is present, otherwise firstArg
                // with the nullable serializer, so a null TaskFinishedCallback encodes as JSON
                // null.
                val callInfo = target as BeforeTaskStartCallback?
                val encoded = if (callInfo != null) {
                    kotlinx.serialization.json.Json.encodeToString(
                        BeforeTaskStartCallback.serializer(),
                        callInfo
                    )
                } else {
                    kotlinx.serialization.json.Json.encodeToString(
                        TaskFinishedCallback.serializer().nullable,
                        firstArg as TaskFinishedCallback?
                    )
                }
                // taskId is null whenever the finished-callback payload is used, and the log line
                // then shows null.
                val taskId = callInfo?.a_3
                Log.i("Callbacks", "Invoking ${secondArg as String} for taskId $taskId")
                thirdArg as io.flutter.plugin.common.MethodChannel
                // The deferred from fourthArg is wrapped in AirohaRequest and passed as the
                // channel's result callback.
                val request = AirohaRequest(fourthArg as kotlinx.coroutines.CompletableDeferred<String?>, 1)
                thirdArg.invokeMethod(secondArg, encoded, request)
            }
            2 -> {
                val result = SelectorFunction(13)
                val instance = target as webview.WebViewClientProxy
                val resultListener = instance.api
                val view = firstArg as WebView
                val realm = secondArg as String
                val args = fourthArg as String
                val manager = resultListener.registrar
                // If the proxy is no longer tracked by the instance manager, no message is sent
                // and the job ends here.
                if (!manager.instanceManager.containsInstance(instance)) {
                    errors.ErrorFactory.create(
                        "missing-instance-error",
                        "Callback to `WebViewClient.onReceivedLoginRequest` failed because native instance was not in the instance manager.",
                        ""
                    )
                    return
                }
                val codec = manager.getCodec()
                val channel = io.flutter.plugin.common.BasicMessageChannel(
                    manager.messenger,
                    "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedLoginRequest",
                    codec,
                    null
                )
                // The message is a positional list, so its order is part of the channel's format;
                // thirdArg may be null here.
                channel.send(
                    listOf(instance, view, realm, thirdArg as String?, args),
                    webview.ReplyHandler(result, 17)
                )
            }
            3 -> {
                val result = SelectorFunction(13)
                val instance = target as webview.WebViewClientProxy
                val resultListener = instance.api
                val view = firstArg as WebView
                val handler = secondArg as HttpAuthHandler
                val host = thirdArg as String
                val realm = fourthArg as String
                val manager = resultListener.registrar
                if (!manager.instanceManager.containsInstance(instance)) {
                    errors.ErrorFactory.create(
                        "missing-instance-error",
                        "Callback to `WebViewClient.onReceivedHttpAuthRequest` failed because native instance was not in the instance manager.",
                        ""
                    )
                    return
                }
                val codec = manager.getCodec()
                val channel = io.flutter.plugin.common.BasicMessageChannel(
                    manager.messenger,
                    "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedHttpAuthRequest",
                    codec,
                    null
                )
                // Unlike kind 2, the HttpAuthHandler itself is sent, together with the host and
                // realm.
                channel.send(
                    listOf(instance, view, handler, host, realm),
                    webview.ReplyHandler(result, 24)
                )
            }
            else -> {
                val plugin = target as BluetoothClassicPlugin?
                val realAddress = firstArg as String
                val device = secondArg as BluetoothDevice
                val callback = thirdArg as (Result<Unit>) -> Unit
                // Building the RfcommConnection and storing it under realAddress happen together;
                // an IOException from this step is reported as a failure on the main handler, and
                // nothing further is posted.
                try {
                    plugin!!.connections.put(
                        realAddress,
                        RfcommConnection(plugin, device)
                    )
                } catch (e: IOException) {
                    plugin!!.mainHandler.post { callback(Result.failure(e)) }
                    return
                }
                val eventsApi = fourthArg as BluetoothEventsApi
                // On success the follow-up is posted to the main handler as a separate task, so
                // the success path, like the failure path, continues there.
                plugin!!.mainHandler.post(app.dispatch.DispatchTask(eventsApi, device, callback, 25))
            }
        }
    }
}
