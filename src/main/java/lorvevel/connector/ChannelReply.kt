/*
 * Turns the reply of a platform channel call into a Kotlin Result and hands it to a stored
 * continuation. Each instance is built with a kind number that picks how the reply is handled.
 * Kinds 0 and 1, and any kind outside 3 to 13, decode the reply here. Kinds 3 to 13 pass the
 * continuation, the channel name and the raw reply on to static helpers on other classes. The same
 * class also serves as a feature-state callback, and its result is forwarded in a similar way.
 */
package lorvevel.connector

import com.mapbox.bindgen.Expected
import com.mapbox.bindgen.None
import com.mapbox.maps.FeatureStateOperationCallback
import com.mapbox.maps.mapbox_maps.MapInterfaceController
import com.mapbox.maps.mapbox_maps.pigeons.GestureListener
import com.mapbox.maps.mapbox_maps.pigeons.LogWriterBackend
import com.mapbox.maps.mapbox_maps.pigeons.OnSnapshotStyleListener
import com.mapbox.maps.mapbox_maps.pigeons.PerformanceStatisticsListener
import com.mapbox.maps.mapbox_maps.pigeons._InteractionsListener
import io.flutter.plugin.common.BasicMessageChannel

/**
 * Reply handler for platform channel messages; [kind] selects which reply is handled.
 * A list with more than one element is an error reply, any other list is a success,
 * and a non-list reply means the channel could not be reached.
 */
class ChannelReply(
	private val continuation: (Result<Unit>) -> Unit,
	private val channelName: String,
	private val kind: Int,
) : BasicMessageChannel.Reply<Any?>, FeatureStateOperationCallback {
	/**
	 * Each branch decoded here calls the continuation exactly once. For example, listOf("e",
	 * "bad", null) fails with code "e" and message "bad", while an empty list or listOf(null)
	 * succeeds.
	 */
	override fun reply(message: Any?) {
		when (kind) {
			0, 1 -> {
				if (message is List<*>) {
					// An error reply carries the code, message and details at positions 0, 1 and
					// 2, so any list of one or zero elements counts as success.
					if (message.size > 1) {
						val code: String = message[0] as String
						val msg: String = message[1] as String
						val details: String? = message[2] as String?
						continuation(Result.failure(FlutterError(code, msg, details)))
					} else {
						continuation(Result.success(Unit))
					}
				} else {
					continuation(Result.failure(FlutterError(
						"channel-error",
						"Unable to establish connection on channel: '$channelName'.",
						"",
					)))
				}
			}
			// These kinds never inspect the reply here; the named helper builds the result and
			// calls the continuation.
			3 -> GestureListener.c(continuation, channelName, message)
			4 -> GestureListener.d(continuation, channelName, message)
			5 -> GestureListener.b(continuation, channelName, message)
			6 -> GestureListener.e(continuation, channelName, message)
			7 -> LogWriterBackend.b(continuation, channelName, message)
			8 -> OnSnapshotStyleListener.b(continuation, channelName, message)
			9 -> OnSnapshotStyleListener.d(continuation, channelName, message)
			10 -> OnSnapshotStyleListener.e(continuation, channelName, message)
			11 -> OnSnapshotStyleListener.c(continuation, channelName, message)
			12 -> PerformanceStatisticsListener.b(continuation, channelName, message)
			13 -> _InteractionsListener.a(continuation, channelName, message)
			else -> {
				// The decoding is the same as for kinds 0 and 1, but both error cases build their
				// failure through h8.q_2 instead of FlutterError.
				if (message is List<*>) {
					if (message.size > 1) {
						val code: String = message[0] as String
						val msg: String = message[1] as String
						val details: String? = message[2] as String?
						continuation(Result.failure(h8.q_2(code, msg, details)))
					} else {
						continuation(Result.success(Unit))
					}
				} else {
					continuation(Result.failure(h8.q_2(
						"channel-error",
						"Unable to establish connection on channel: '$channelName'.",
						"",
					)))
				}
			}
		}
	}

	/**
	 * Passes the continuation, the channel name and the operation's Expected result on to
	 * MapInterfaceController.m.
	 */
	override fun run(result: Expected<String, None>) {
		MapInterfaceController.m(continuation, channelName, result)
	}
}
