/*
 * Routes each message from a Flutter basic message channel to one operation of the sound
 * personalization plugin, chosen by the method id fixed at construction. Most branches follow the
 * same steps: check the plugin's engine state and playing state, read the music fit, surface fit
 * or player from the plugin, call it, check the fit for an error, then reply. Any PlatformError
 * raised along the way goes back through wrapResult as a failure. The initPlugin branch must run
 * first, because it builds the coroutine scope and the player that the three prepare branches
 * launch their work on. All shared state lives on the plugin object, including the engine state,
 * playing state, prepared flag and pending experiment step.
 */
package app.plugin

import android.os.Build
import io.flutter.plugin.common.BasicMessageChannel
import app.player.MusicPlayer
import app.plugin.SoundPersonalizationPlugin.EngineState
import app.plugin.SoundPersonalizationPlugin.ErrorCode
import app.plugin.SoundPersonalizationPlugin.PlayingState
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * One handler instance serves a single API call. The plugin is shared by every handler, so a state
 * change made by one call, such as startPlaying setting PLAYING, decides which checks pass for the
 * next call.
 */
class PluginMessageHandler(
    val plugin: SoundPersonalizationPlugin,
    val methodId: Int,
) : BasicMessageChannel.MessageHandler<Any?> {
    // methodId selects which plugin API call this handler serves
    override fun onMessage(message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
        when (methodId) {
            0 -> {
                // The channel sends arguments as a list, and integers arrive as Long. This is why
                // the positions are read as List<Long> and narrowed to Int below.
                val args = message as List<*>
                val positions = args[0] as List<Long>
                val replyCallback = { result: Result<Unit> -> reply.reply(wrapResult(result)) }
                try {
                    with(plugin) {
                        checkEngineState(setOf(EngineState.MUSIC_FIT))
                        val fit = musicFit
                            ?: throw PlatformError(ErrorCode.INTERNAL_ERROR.code, "Internal error", "setFaderPositions")
                        // Exactly six fader positions are accepted. Any other count, including an
                        // empty list, fails with ILLEGAL_ARGUMENTS before the fit is touched.
                        if (positions.size != 6) {
                            throw PlatformError(ErrorCode.ILLEGAL_ARGUMENTS.code, "Wrong number of fader positions", "setFaderPositions")
                        }
                        fit.setFaderPos(positions.map { it.toInt() }.toIntArray())
                        // Errors from the fit are checked after the call rather than thrown by it,
                        // so this check must follow setFaderPos for a failure to reach the caller.
                        checkForMusicFitError(fit)
                    }
                    replyCallback.invoke(Result.success(Unit))
                } catch (e: PlatformError) {
                    replyCallback.invoke(Result.failure(e))
                }
            }
            1 -> {
                val replyCallback = { result: Result<Long> -> reply.reply(wrapResult(result)) }
                try {
                    with(plugin) {
                        checkEngineState(setOf(EngineState.MUSIC_FIT))
                        val fit = musicFit
                            ?: throw PlatformError(ErrorCode.INTERNAL_ERROR.code, "Internal error", "getTransitionTime")
                        SoundLogger.debug("pendingExperimentStep = $pendingExperimentStep")
                        // Returns a fixed 1200 ms unless the last experiment step accepted by the
                        // final branch was 5. In that case the fit's remaining time is used,
                        // floored at 1200. For example, a timeToGo of 800 gives 1200, and 3000
                        // gives 3000.
                        val t = if (pendingExperimentStep != 5) 1200L else {
                            val time = fit.timeToGo.toLong()
                            checkForMusicFitError(fit)
                            max(1200L, time)
                        }
                        replyCallback.invoke(Result.success(t))
                    }
                } catch (e: PlatformError) {
                    replyCallback.invoke(Result.failure(e))
                }
            }
            2 -> {
                val replyCallback = { result: Result<Unit> -> reply.reply(wrapResult(result)) }
                try {
                    with(plugin) {
                        checkEngineState(setOf(EngineState.MUSIC_FIT))
                        // The state checks run in their own try block so that a failure replies
                        // and returns before any coroutine is launched.
                        checkPlayingState(PlayingState.PAUSED)
                    }
                } catch (e: PlatformError) {
                    replyCallback(Result.failure(e))
                    return
                }
                with (plugin) {
                    // Copying the plugin's mutable properties into local vals lets the null check
                    // below smart-cast them. A property could change between the check and its
                    // use, so a local is needed.
                    val eventChannel = eventChannel
                    val player = player
                    val musicFit = musicFit
                    if (eventChannel == null || player == null || musicFit == null) {
                        replyCallback(Result.failure(PlatformError(
                            ErrorCode.INTERNAL_ERROR.code,
                            "Internal error",
                            "prepareSurfaceFit"
                        )))
                        return
                    }
                    // The work runs on the plugin's scope, which initPlugin built on the main
                    // dispatcher. The reply callback is passed into the block, so the reply is
                    // sent from there and not from this branch.
                    eventChannel.launch(block = prepareSurfaceFitBlock(musicFit, plugin, player, replyCallback))
                }
            }
            3 -> {
                val args = message as List<*>
                val hearingTestResult = args[0] as List<Long>
                val replyCallback = { result: Result<Unit> -> reply.reply(wrapResult(result)) }
                try {
                    with(plugin) {
                        // Unlike prepareSurfaceFit, this path starts from IDLE and takes its input
                        // from the hearing test. For that reason it needs no music fit, only the
                        // scope and the player.
                        checkEngineState(setOf(EngineState.IDLE))
                        checkPlayingState(PlayingState.PAUSED)
                        // The hearing test result must hold exactly eight values. Any other count
                        // is rejected before anything is launched.
                        if (hearingTestResult.size != 8) {
                            throw PlatformError(ErrorCode.ILLEGAL_ARGUMENTS.code, "Invalid hearing test result", "prepareSurfaceFitWithHearingTestResult")
                        }
                    }
                } catch (e: PlatformError) {
                    replyCallback(Result.failure(e))
                    return
                }
                with (plugin) {
                    val eventChannel = eventChannel
                    val player = player
                    if (eventChannel == null || player == null) {
                        replyCallback(Result.failure(PlatformError(
                            ErrorCode.INTERNAL_ERROR.code,
                            "Internal error",
                            "prepareSurfaceFitWithHearingTestResult"
                        )))
                        return
                    }
                    eventChannel.launch(block = hearingTestSurfaceFitBlock(plugin, player, hearingTestResult, replyCallback))
                }
            }
            4 -> {
                val replyCallback = { result: Result<Boolean> -> reply.reply(wrapResult(result)) }
                try {
                    with(plugin) {
                        checkEngineState(setOf(EngineState.SURFACE_FIT))
                        val fit = surfaceFit
                            ?: throw PlatformError(ErrorCode.INTERNAL_ERROR.code, "Internal error", "isCompressorMapReady")
                        // The readiness flag is read first, and the error check follows. If the
                        // fit reports an error, the flag is thrown away and a failure is returned
                        // instead.
                        val ready = fit.isFittingReady
                        checkSurfaceFitError(fit)
                        replyCallback.invoke(Result.success(ready))
                    }
                } catch (e: PlatformError) {
                    replyCallback.invoke(Result.failure(e))
                }
            }
            5 -> {
                val replyCallback = { result: Result<kotlin.collections.List<Double>> -> reply.reply(wrapResult(result)) }
                try {
                    with(plugin) {
                        checkEngineState(setOf(EngineState.SURFACE_FIT))
                        val fit = surfaceFit
                            ?: throw PlatformError(ErrorCode.INTERNAL_ERROR.code, "Internal error", "getCompressorSettings")
                        val compressorSettings = fit.compressorSettings
                        checkSurfaceFitError(fit)
                        // The log labels the raw values as three gains, six thresholds and six
                        // ratios. The values are sent to Dart in that same order, only widened to
                        // Double.
                        SoundLogger.info(
                            "getCompressorSettings: raw values from Surface Fit [gains(3) thresh(6) ratios(6)]: ${compressorSettings.joinToString(", ")}"
                        )
                        replyCallback.invoke(Result.success(compressorSettings.map { it.toDouble() }))
                    }
                } catch (e: PlatformError) {
                    replyCallback.invoke(Result.failure(e))
                }
            }
            6 -> {
                val replyCallback = { result: Result<Long> -> reply.reply(wrapResult(result)) }
                try {
                    with(plugin) {
                        checkEngineState(setOf(EngineState.SURFACE_FIT))
                        val fit = surfaceFit
                            ?: throw PlatformError(ErrorCode.INTERNAL_ERROR.code, "Internal error", "getFittedPositionX")
                        val x = fit.fittedPositionX
                        checkSurfaceFitError(fit)
                        SoundLogger.info("getFittedPositionX: $x")
                        // The fitted coordinate is widened to Long, because integers cross the
                        // channel as 64-bit values.
                        replyCallback(Result.success(x.toLong()))
                    }
                } catch (e: PlatformError) {
                    replyCallback(Result.failure(e))
                }
            }
            7 -> {
                val replyCallback = { result: Result<Unit> -> reply.reply(wrapResult(result)) }
                with(plugin) {
                    val context = context
                    if (context == null) {
                        replyCallback.invoke(Result.failure(PlatformError(
                            ErrorCode.INTERNAL_ERROR.code,
                            "Internal error",
                            "initPlugin"
                        )))
                        return
                    }
                    // The first entry of Build.SUPPORTED_ABIS is the device's most preferred ABI.
                    // Only ABIs whose names begin with "arm" are accepted here. For example,
                    // arm64-v8a passes, while x86_64 fails with UNSUPPORTED_ABI.
                    val preferredAbi = Build.SUPPORTED_ABIS[0]
                    SoundLogger.debug("preferredAbi = $preferredAbi")
                    if (!preferredAbi.startsWith("arm")) {
                        replyCallback.invoke(Result.failure(PlatformError(
                            ErrorCode.UNSUPPORTED_ABI.code,
                            "Unsupported ABI: $preferredAbi",
                            "initPlugin"
                        )))
                    } else {
                        // Re-initialization: reset the previous state first
                        if (prepared) {
                            SoundLogger.info("Plugin is already initialized. Resetting.")
                            reset()
                        }
                        // A fresh Job becomes the parent of every coroutine launched on the new
                        // scope, so cancelling the stored job cancels them all. It is qualified as
                        // plugin.job because the local val job shadows the property.
                        val job = Job()
                        plugin.job = job
                        // Dispatchers.Main.immediate runs a launched block at once when the caller
                        // is already on the main thread, instead of posting it for later.
                        eventChannel = CoroutineScope(job + Dispatchers.Main.immediate)
                        player = MusicPlayer(context)
                        // The prepared flag is set only after the scope and player exist. The
                        // finish branch uses this flag to decide whether there is anything to tear
                        // down.
                        prepared = true
                        replyCallback.invoke(Result.success(Unit))
                    }
                }
            }
            8 -> {
                val replyCallback = { result: Result<Long> -> reply.reply(wrapResult(result)) }
                try {
                    with(plugin) {
                        checkEngineState(setOf(EngineState.SURFACE_FIT))
                        val fit = surfaceFit
                            ?: throw PlatformError(ErrorCode.INTERNAL_ERROR.code, "Internal error", "getFittedPositionY")
                        val y = fit.fittedPositionY
                        checkSurfaceFitError(fit)
                        SoundLogger.info("getFittedPositionY: $y")
                        replyCallback(Result.success(y.toLong()))
                    }
                } catch (e: PlatformError) {
                    replyCallback(Result.failure(e))
                }
            }
            9 -> {
                val args = message as List<*>
                val positionX = args[0] as Long
                val replyCallback = { result: Result<Unit> -> reply.reply(wrapResult(result)) }
                with(plugin) {
                    try {
                        checkEngineState(setOf(EngineState.SURFACE_FIT))
                        val fit = surfaceFit
                            ?: throw PlatformError(ErrorCode.INTERNAL_ERROR.code, "Internal error", "setPresetPositionX")
                        // The Long argument is narrowed to Int to match the fit's setter. As with
                        // the other setters, the fit's error state is checked only after the call.
                        fit.setPresetPositionX(positionX.toInt())
                        checkSurfaceFitError(fit)
                        replyCallback.invoke(Result.success(Unit))
                    } catch (e: PlatformError) {
                        replyCallback.invoke(Result.failure(e))
                    }
                }
            }
            10 -> {
                val args = message as List<*>
                val positionY = args[0] as Long
                val replyCallback = { result: Result<Unit> -> reply.reply(wrapResult(result)) }
                with(plugin) {
                    try {
                        checkEngineState(setOf(EngineState.SURFACE_FIT))
                        val fit = surfaceFit
                            ?: throw PlatformError(ErrorCode.INTERNAL_ERROR.code, "Internal error", "setPresetPositionY")
                        fit.setPresetPositionY(positionY.toInt())
                        checkSurfaceFitError(fit)
                        replyCallback.invoke(Result.success(Unit))
                    } catch (e: PlatformError) {
                        replyCallback.invoke(Result.failure(e))
                    }
                }
            }
            11 -> {
                val replyCallback = { result: Result<Unit> -> reply.reply(wrapResult(result)) }
                try {
                    with(plugin) {
                        // Playback may start in either fit stage but only while paused. Calling
                        // startPlaying twice in a row therefore fails the second time on the
                        // playing state check.
                        checkEngineState(setOf(EngineState.MUSIC_FIT, EngineState.SURFACE_FIT))
                        checkPlayingState(PlayingState.PAUSED)
                        (player
                            ?: throw PlatformError(ErrorCode.INTERNAL_ERROR.code, "Internal error", "startPlaying")
                        ).apply {
                            play()
                        }
                        // The playing state changes only after play() has returned. A missing
                        // player leaves the state at PAUSED.
                        playingState = PlayingState.PLAYING
                        replyCallback.invoke(Result.success(Unit))
                    }
                } catch (e: PlatformError) {
                    replyCallback.invoke(Result.failure(e))
                }
            }
            12 -> {
                val replyCallback = { result: Result<Unit> -> reply.reply(wrapResult(result)) }
                try {
                    with(plugin) {
                        checkEngineState(setOf(EngineState.MUSIC_FIT, EngineState.SURFACE_FIT))
                        // This mirrors startPlaying. Stopping requires PLAYING, and the state goes
                        // back to PAUSED only after stopPlayback returns.
                        checkPlayingState(PlayingState.PLAYING)
                        (player
                            ?: throw PlatformError(ErrorCode.INTERNAL_ERROR.code, "Internal error", "stopPlaying")
                        ).apply {
                            stopPlayback()
                        }
                        playingState = PlayingState.PAUSED
                        replyCallback.invoke(Result.success(Unit))
                    }
                } catch (e: PlatformError) {
                    replyCallback.invoke(Result.failure(e))
                }
            }
            13 -> {
                val replyCallback = { result: Result<Unit> -> reply.reply(wrapResult(result)) }
                with(plugin) {
                    // Calling finish before initPlugin, or calling it twice with no reset in
                    // between, succeeds without doing anything.
                    if(!prepared){
                        SoundLogger.debug("Plugin is not initialized. Nothing to do.")
                        replyCallback.invoke(Result.success(Unit));
                    } else {
                        try {
                            val targetState = EngineState.IDLE
                            // Any engine state is accepted, but playback must be paused first. A
                            // caller has to stop playing before finish can succeed.
                            checkEngineState(setOf(EngineState.IDLE, EngineState.MUSIC_FIT, EngineState.SURFACE_FIT))
                            checkPlayingState(PlayingState.PAUSED)
                            (player
                                ?: throw PlatformError(ErrorCode.INTERNAL_ERROR.code, "Internal error", "finish")
                            ).apply {
                                // The finish branch drops both fit objects, stops the player,
                                // empties the track list and returns the engine to IDLE. It keeps
                                // the player, the scope and the prepared flag, so a prepare call
                                // can follow without another initPlugin.
                                surfaceFit = null
                                musicFit = null
                                stopPlayback()
                                (tracks as ArrayList<*>).clear()
                                engineState = targetState
                            }
                            replyCallback.invoke(Result.success(Unit))
                        } catch (e: PlatformError) {
                            replyCallback.invoke(Result.failure(e))
                        }
                    }
                }
            }
            14 -> {
                val replyCallback = { result: Result<Unit> -> reply.reply(wrapResult(result)) }
                try {
                    with(plugin) {
                        // Preparing the music fit is allowed only from IDLE while paused. The same
                        // conditions hold right after initPlugin or after finish.
                        checkEngineState(setOf(EngineState.IDLE))
                        checkPlayingState(PlayingState.PAUSED)
                    }
                } catch (e: PlatformError) {
                    replyCallback(Result.failure(e))
                    return
                }
                with (plugin) {
                    val eventChannel = eventChannel
                    val player = player
                    if (eventChannel == null || player == null) {
                        replyCallback(Result.failure(PlatformError(
                            ErrorCode.INTERNAL_ERROR.code,
                            "Internal error",
                            "prepareMusicFit"
                        )))
                        return
                    }
                    // As with the other prepare branches, the launched block owns the reply and is
                    // given the player and the plugin to work on.
                    eventChannel.launch(block = prepareMusicFitBlock(player, plugin, replyCallback))
                }
            }
            else -> {
                // Every method id not matched above lands here as setExperimentStep. The step
                // arrives as a Long in the first argument slot.
                val args = message as List<*>
                val step = args[0] as Long
                val replyCallback = { result: Result<Unit> -> reply.reply(wrapResult(result)) }
                try {
                    with(plugin) {
                        checkEngineState(setOf(EngineState.MUSIC_FIT))
                        val fit = musicFit
                            ?: throw PlatformError(ErrorCode.INTERNAL_ERROR.code, "Internal error", "setExperimentStep")
                        val stepIndex = step.toInt()
                        fit.setExperimentStep(stepIndex)
                        checkForMusicFitError(fit)
                        // The step is recorded only after the fit accepts it without error.
                        // getTransitionTime reads this value, and step 5 switches it to using the
                        // fit's remaining time.
                        pendingExperimentStep = stepIndex
                        replyCallback.invoke(Result.success(Unit))
                    }
                } catch (e: PlatformError) {
                    replyCallback.invoke(Result.failure(e))
                }
            }
        }
    }

}
