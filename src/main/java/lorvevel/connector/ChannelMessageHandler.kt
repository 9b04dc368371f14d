/*
 * Adapts one object to four callback roles, with handlerId choosing the behavior in each: gson
 * object construction, task failure listening, task continuation and Flutter message-channel
 * reply. construct throws JsonIOException for every id. onFailure passes channelName and the
 * exception to a companion call. then queues a TopicChange built from channelName on the
 * TopicSyncQueue result and starts its sync. reply judges the shape of the reply message and
 * passes a Result to the callback from the secondary constructor, with replyError choosing the
 * error type from handlerId. The instance holds no state besides its two constructor values and
 * that optional callback.
 */
package lorvevel.connector

import bluetooth.classic.BluetoothException
import bluetooth.classic.Reader as ConnectionReader
import io.flutter.plugin.common.BasicMessageChannel
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.JsonIOException
import com.google.gson.internal.ObjectConstructor
import com.mapbox.common.movement.GoogleActivityRecognition
import dolby.DolbyMessageError
import geofencing.GeofenceScanner
import geofencing.GeofencingError
import messaging.TopicChange
import messaging.TopicSyncQueue
import app.plugin.PlatformError
import app.plugin.SoundLogger
import tasks.FailureListener
import tasks.ResultValue
import tasks.TaskContinuation

/**
 * channelName serves as the JsonIOException message, as the second argument of each TopicChange in
 * then, and inside the channel-error text in reply. handlerId is compared against fixed ids (11 in
 * then, 0 to 28 in reply and replyError), and any unmatched id falls to an else branch.
 */
class ChannelMessageHandler(
    val channelName: String,
    val handlerId: Int
) : BasicMessageChannel.Reply<Any?>, ObjectConstructor<Any>, FailureListener, TaskContinuation {

    override fun construct(): Any {
        // Ids 4 through 8 and every other id stand for gson's constructors that fail: each throws
        // JsonIOException with channelName as its message.
        return when (handlerId) {
            4 -> throw JsonIOException(channelName)
            5 -> throw JsonIOException(channelName)
            6 -> throw JsonIOException(channelName)
            7 -> throw JsonIOException(channelName)
            8 -> throw JsonIOException(channelName)
            else -> throw JsonIOException(channelName)
        }
    }

    /**
     * handlerId plays no part here; each instance forwards its own channelName together with the
     * exception it was given.
     */
    override fun onFailure(e: Exception) {
        GoogleActivityRecognition.Companion.a(channelName, e)
    }

    /**
     * Only id 11 differs: it queues a TopicChange with the letter S, and every other id queues one
     * with U, both with channelName as the second argument. Example: id 11 with channelName news
     * queues TopicChange(S, news), while id 12 queues TopicChange(U, news).
     */
    override fun then(result: Any?): ResultValue {
        // The continuation input must be a TopicSyncQueue; a null or other value fails this cast
        // with an exception before anything is queued.
        val queue = result as TopicSyncQueue
        when (handlerId) {
            11 -> {
                // The field is read but its value is not used.
                FirebaseMessaging.l
                // enqueue comes first so the change is already in the queue when startSync runs;
                // the task that enqueue returns, not anything from startSync, becomes the
                // continuation result.
                val task = queue.enqueue(TopicChange("S", channelName))
                queue.startSync()
                return task
            }
            else -> {
                // The field is read but its value is not used.
                FirebaseMessaging.l
                // Same order as the id 11 branch, differing only in the letter passed with
                // channelName.
                val task = queue.enqueue(TopicChange("U", channelName))
                queue.startSync()
                return task
            }
        }
    }

    /**
     * Stays null when the primary constructor is used, in which case reply reports the outcome to
     * no one.
     */
    private var callback: ((Result<Unit>) -> Any?)? = null

    // The callback is stored and told the outcome of each reply.
    constructor(callback: (Result<Unit>) -> Any?, channelName: String, handlerId: Int) : this(channelName, handlerId) {
        this.callback = callback
    }

    /**
     * The outcome is read from the message alone. A null or non-List message counts as a failed
     * channel. A List of more than one element carries an error as code, text and details. An
     * empty or one-element List means success.
     */
    override fun reply(message: Any?) {
        // The branches group ids by error type the same way replyError does, and none of them
        // touches the callback; only the step after this when reports to it.
        when (handlerId) {
            0 -> {
                // A List reply of size 0 or 1 takes neither error path here; the size check, not
                // the contents, separates error from success.
                if (message is List<*>) {
                    // A List longer than one must in practice hold three entries: Strings at
                    // indexes 0 and 1 and a String or null at index 2, or the cast or index access
                    // throws.
                    if (message.size > 1) {
                        Result.failure<Unit>(
                            FlutterError(
                                message[0] as String, message[1] as String, message[2] as String?
                            )
                        )
                    }
                } else {
                    // Example: channelName x gives code channel-error, text Unable to establish
                    // connection on channel: 'x'. and details set to an empty string rather than
                    // null.
                    Result.failure<Unit>(
                        FlutterError(
                            "channel-error", "Unable to establish connection on channel: '$channelName'.", ""
                        )
                    )
                }
            }

            // Ids 1, 2 and 3 repeat the id 0 case split unchanged, all with FlutterError.
            1 -> {
                if (message is List<*>) {
                    if (message.size > 1) {
                        Result.failure<Unit>(
                            FlutterError(
                                message[0] as String, message[1] as String, message[2] as String?
                            )
                        )
                    }
                } else {
                    Result.failure<Unit>(
                        FlutterError(
                            "channel-error", "Unable to establish connection on channel: '$channelName'.", ""
                        )
                    )
                }
            }

            2 -> {
                if (message is List<*>) {
                    if (message.size > 1) {
                        Result.failure<Unit>(
                            FlutterError(
                                message[0] as String, message[1] as String, message[2] as String?
                            )
                        )
                    }
                } else {
                    Result.failure<Unit>(
                        FlutterError(
                            "channel-error", "Unable to establish connection on channel: '$channelName'.", ""
                        )
                    )
                }
            }

            3 -> {
                if (message is List<*>) {
                    if (message.size > 1) {
                        Result.failure<Unit>(
                            FlutterError(
                                message[0] as String, message[1] as String, message[2] as String?
                            )
                        )
                    }
                } else {
                    Result.failure<Unit>(
                        FlutterError(
                            "channel-error", "Unable to establish connection on channel: '$channelName'.", ""
                        )
                    )
                }
            }

            // Ids 13 to 20 use BluetoothException with the same case split and argument order as
            // the FlutterError ids.
            13 -> {
                if (message is List<*>) {
                    if (message.size > 1) {
                        Result.failure<Unit>(
                            BluetoothException(
                                message[0] as String, message[1] as String, message[2] as String?
                            )
                        )
                    }
                } else {
                    Result.failure<Unit>(
                        BluetoothException(
                            "channel-error", "Unable to establish connection on channel: '$channelName'.", ""
                        )
                    )
                }
            }

            14 -> {
                if (message is List<*>) {
                    if (message.size > 1) {
                        Result.failure<Unit>(
                            BluetoothException(
                                message[0] as String, message[1] as String, message[2] as String?
                            )
                        )
                    }
                } else {
                    Result.failure<Unit>(
                        BluetoothException(
                            "channel-error", "Unable to establish connection on channel: '$channelName'.", ""
                        )
                    )
                }
            }

            15 -> {
                if (message is List<*>) {
                    if (message.size > 1) {
                        Result.failure<Unit>(
                            BluetoothException(
                                message[0] as String, message[1] as String, message[2] as String?
                            )
                        )
                    }
                } else {
                    Result.failure<Unit>(
                        BluetoothException(
                            "channel-error", "Unable to establish connection on channel: '$channelName'.", ""
                        )
                    )
                }
            }

            // Id 16 keeps the BluetoothException split, but unlike the other ids from 13 to 20 it
            // reads the static field in each of its three paths, including the one-element List
            // path that builds nothing.
            16 -> {
                // ConnectionReader.mode is read but its value is not used.
                if (message is List<*>) {
                    if (message.size > 1) {
                        Result.failure<Unit>(
                            BluetoothException(
                                message[0] as String, message[1] as String, message[2] as String?
                            )
                        )
                        ConnectionReader.mode
                    } else {
                        ConnectionReader.mode
                    }
                } else {
                    Result.failure<Unit>(
                        BluetoothException(
                            "channel-error", "Unable to establish connection on channel: '$channelName'.", ""
                        )
                    )
                    ConnectionReader.mode
                }
            }

            17 -> {
                if (message is List<*>) {
                    if (message.size > 1) {
                        Result.failure<Unit>(
                            BluetoothException(
                                message[0] as String, message[1] as String, message[2] as String?
                            )
                        )
                    }
                } else {
                    Result.failure<Unit>(
                        BluetoothException(
                            "channel-error", "Unable to establish connection on channel: '$channelName'.", ""
                        )
                    )
                }
            }

            18 -> {
                if (message is List<*>) {
                    if (message.size > 1) {
                        Result.failure<Unit>(
                            BluetoothException(
                                message[0] as String, message[1] as String, message[2] as String?
                            )
                        )
                    }
                } else {
                    Result.failure<Unit>(
                        BluetoothException(
                            "channel-error", "Unable to establish connection on channel: '$channelName'.", ""
                        )
                    )
                }
            }

            19 -> {
                if (message is List<*>) {
                    if (message.size > 1) {
                        Result.failure<Unit>(
                            BluetoothException(
                                message[0] as String, message[1] as String, message[2] as String?
                            )
                        )
                    }
                } else {
                    Result.failure<Unit>(
                        BluetoothException(
                            "channel-error", "Unable to establish connection on channel: '$channelName'.", ""
                        )
                    )
                }
            }

            20 -> {
                if (message is List<*>) {
                    if (message.size > 1) {
                        Result.failure<Unit>(
                            BluetoothException(
                                message[0] as String, message[1] as String, message[2] as String?
                            )
                        )
                    }
                } else {
                    Result.failure<Unit>(
                        BluetoothException(
                            "channel-error", "Unable to establish connection on channel: '$channelName'.", ""
                        )
                    )
                }
            }

            // Id 21 is the only id with its own error type, matching the single-id case in
            // replyError.
            21 -> {
                if (message is List<*>) {
                    if (message.size > 1) {
                        Result.failure<Unit>(
                            DolbyMessageError(
                                message[0] as String, message[1] as String, message[2] as String?
                            )
                        )
                    }
                } else {
                    Result.failure<Unit>(
                        DolbyMessageError(
                            "channel-error", "Unable to establish connection on channel: '$channelName'.", ""
                        )
                    )
                }
            }

            // Ids 22 to 28 all use GeofencingError; only 22, 23 and 24 also read
            // GeofenceScanner.scanMode, on all three paths, while 25 to 28 do not.
            22 -> {
                // GeofenceScanner.scanMode is read but its value is not used.
                if (message is List<*>) {
                    if (message.size > 1) {
                        Result.failure<Unit>(
                            GeofencingError(
                                message[0] as String, message[1] as String, message[2] as String?
                            )
                        )
                        GeofenceScanner.scanMode
                    } else {
                        GeofenceScanner.scanMode
                    }
                } else {
                    Result.failure<Unit>(
                        GeofencingError(
                            "channel-error", "Unable to establish connection on channel: '$channelName'.", ""
                        )
                    )
                    GeofenceScanner.scanMode
                }
            }

            23 -> {
                if (message is List<*>) {
                    if (message.size > 1) {
                        Result.failure<Unit>(
                            GeofencingError(
                                message[0] as String, message[1] as String, message[2] as String?
                            )
                        )
                        GeofenceScanner.scanMode
                    } else {
                        GeofenceScanner.scanMode
                    }
                } else {
                    Result.failure<Unit>(
                        GeofencingError(
                            "channel-error", "Unable to establish connection on channel: '$channelName'.", ""
                        )
                    )
                    GeofenceScanner.scanMode
                }
            }

            24 -> {
                if (message is List<*>) {
                    if (message.size > 1) {
                        Result.failure<Unit>(
                            GeofencingError(
                                message[0] as String, message[1] as String, message[2] as String?
                            )
                        )
                        GeofenceScanner.scanMode
                    } else {
                        GeofenceScanner.scanMode
                    }
                } else {
                    Result.failure<Unit>(
                        GeofencingError(
                            "channel-error", "Unable to establish connection on channel: '$channelName'.", ""
                        )
                    )
                    GeofenceScanner.scanMode
                }
            }

            25 -> {
                if (message is List<*>) {
                    if (message.size > 1) {
                        Result.failure<Unit>(
                            GeofencingError(
                                message[0] as String, message[1] as String, message[2] as String?
                            )
                        )
                    }
                } else {
                    Result.failure<Unit>(
                        GeofencingError(
                            "channel-error", "Unable to establish connection on channel: '$channelName'.", ""
                        )
                    )
                }
            }

            26 -> {
                if (message is List<*>) {
                    if (message.size > 1) {
                        Result.failure<Unit>(
                            GeofencingError(
                                message[0] as String, message[1] as String, message[2] as String?
                            )
                        )
                    }
                } else {
                    Result.failure<Unit>(
                        GeofencingError(
                            "channel-error", "Unable to establish connection on channel: '$channelName'.", ""
                        )
                    )
                }
            }

            27 -> {
                if (message is List<*>) {
                    if (message.size > 1) {
                        Result.failure<Unit>(
                            GeofencingError(
                                message[0] as String, message[1] as String, message[2] as String?
                            )
                        )
                    }
                } else {
                    Result.failure<Unit>(
                        GeofencingError(
                            "channel-error", "Unable to establish connection on channel: '$channelName'.", ""
                        )
                    )
                }
            }

            28 -> {
                if (message is List<*>) {
                    if (message.size > 1) {
                        Result.failure<Unit>(
                            GeofencingError(
                                message[0] as String, message[1] as String, message[2] as String?
                            )
                        )
                    }
                } else {
                    Result.failure<Unit>(
                        GeofencingError(
                            "channel-error", "Unable to establish connection on channel: '$channelName'.", ""
                        )
                    )
                }
            }

            else -> {
                // SoundLogger.logger is read but its value is not used.
                if (message is List<*>) {
                    // Reached for every id outside 0 to 3 and 13 to 28, such as 4 to 12 or
                    // negative ids, with the same case split but PlatformError as the type.
                    if (message.size > 1) {
                        Result.failure<Unit>(
                            PlatformError(
                                message[0] as String, message[1] as String, message[2] as String?
                            )
                        )
                        SoundLogger.logger
                    } else {
                        SoundLogger.logger
                    }
                } else {
                    Result.failure<Unit>(
                        PlatformError(
                            "channel-error", "Unable to establish connection on channel: '$channelName'.", ""
                        )
                    )
                    SoundLogger.logger
                }
            }
        }
        // The safe call skips this whole argument when no callback was set, so an instance from
        // the primary constructor builds no Result here at all.
        callback?.invoke(
            if (message !is List<*>) {
                // This also covers a null reply, since null is not a List; the error type still
                // follows handlerId through replyError.
                Result.failure<Unit>(replyError("channel-error", "Unable to establish connection on channel: '$channelName'.", ""))
            } else if (message.size > 1) {
                // Example: handlerId 17 with the reply listOf(E, bad, null) gives
                // Result.failure(BluetoothException(E, bad, null)), while handlerId 5 with the
                // same reply gives a PlatformError instead.
                Result.failure<Unit>(replyError(message[0] as String, message[1] as String, message[2] as String?))
            } else {
                // Both an empty List and a one-element List reach this success, whatever the
                // element holds.
                Result.success(Unit)
            }
        )
    }

    /**
     * Ids 4 to 12 fall into no range and get PlatformError, as do 29 and above and negative ids.
     * These ranges must stay in step with the branch grouping in reply, which builds the same
     * types per id.
     */
    private fun replyError(code: String, text: String, details: String?): Throwable = when (handlerId) {
        in 0..3 -> FlutterError(code, text, details)
        in 13..20 -> BluetoothException(code, text, details)
        21 -> DolbyMessageError(code, text, details)
        in 22..28 -> GeofencingError(code, text, details)
        else -> PlatformError(code, text, details)
    }
}
