/*
 * Implements the sound personalization API on Android as a Flutter plugin that moves a MusicPlayer
 * between two fitting modes. Attaching to the engine registers this instance on the API channels
 * and installs the logger, and detaching resets a prepared session and unregisters.
 * runPrepareMusicFit and runSurfaceFit each stop playback, replace the player's tracks, set its
 * gains and gain controller, then store the fit object and switch engineState. checkEngineState
 * later compares engineState against the states a call allows. reset returns the session fields to
 * their idle values.
 */
package app.plugin

import com.galvemex.chb.control.R
import android.content.Context
import app.fit.MusicFitWrapper
import app.player.MusicPlayer
import app.player.Track
import de.fraunhofer.idmt.music_fit_jni.MusicFit
import de.fraunhofer.idmt.music_fit_jni.SurfaceFit
import io.flutter.embedding.engine.plugins.FlutterPlugin
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

class SoundPersonalizationPlugin : FlutterPlugin, SoundPersonalizationApi {
  var context: Context? = null

  /**
   * onDetachedFromEngine calls reset only when this is true, and reset sets it back to false.
   */
  var prepared = false
  var job: Job? = null
  var eventChannel: CoroutineScope? = null

  var player: MusicPlayer? = null
  /**
   * Set to MUSIC_FIT or SURFACE_FIT at the end of the matching preparation, and set back to IDLE
   * by reset.
   */
  var engineState = EngineState.IDLE
  var playingState = PlayingState.PAUSED

  var musicFit: MusicFit? = null
  var pendingExperimentStep = 0

  var surfaceFit: SurfaceFit? = null

  enum class EngineState {
    IDLE,
    MUSIC_FIT,
    SURFACE_FIT,
  }

  /**
   * Each string becomes the code of a PlatformError sent back over a channel.
   */
  enum class ErrorCode(val code: String) {
    UNSUPPORTED_ABI("ERRUABI"),
    ILLEGAL_ENGINE_STATE("ERRIES"),
    ILLEGAL_PLAYING_STATE("ERRIPS"),
    MUSIC_FIT_ERROR("ERRMFE"),
    SURFACE_FIT_ERROR("ERRSFE"),
    ILLEGAL_ARGUMENTS("ERRIA"),
    IO_ERROR("ERRIO"),
    INTERNAL_ERROR("ERRIE"),
  }

  enum class PlayingState {
    PAUSED,
    PLAYING,
  }

  override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    this.context = binding.applicationContext
    SoundPersonalizationApiSetup.setUp(binding.binaryMessenger, this)

    // The logger is installed after the channels are registered, and it is cleared before they are
    // unregistered on detach.
    SoundLogger.logger = EngineMessenger(binding.binaryMessenger)
    SoundLogger.info("Engine attached")
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    SoundLogger.info("Engine detached")

    if (prepared) {
      reset()
    }

    SoundLogger.logger = null
    SoundPersonalizationApiSetup.setUp(binding.binaryMessenger, null)
    this.context = null
  }

  /**
   * Turns a nonzero native error code into a MUSIC_FIT_ERROR; for example, code 3 gives the
   * message "Music Fit returned 3".
   */
  fun checkForMusicFitError(musicFit: MusicFit) {
    musicFit.errorCode.let {
      if (it != 0) {
        throw PlatformError(
          ErrorCode.MUSIC_FIT_ERROR.code,
          "Music Fit returned $it",
          "checkForMusicFitError"
        )
      }
    }
  }

  fun checkSurfaceFitError(surfaceFit: SurfaceFit) {
    surfaceFit.errorCode.let {
      if (it != 0) {
        throw PlatformError(
          ErrorCode.SURFACE_FIT_ERROR.code,
          "Surface Fit returned $it",
          "checkForSurfaceFitError"
        )
      }
    }
  }

  /**
   * Passes when the current state is in the allowed set. Otherwise the message is chosen by the
   * state the engine is in now, not by the state the call wanted.
   */
  fun checkEngineState(next: Set<EngineState>) {
    if (!next.contains(engineState)) {
        throw PlatformError(
          ErrorCode.ILLEGAL_ENGINE_STATE.code,
          when (engineState) {
            EngineState.IDLE -> "Engine is in IDLE state. Call prepareMusicFit or prepareSurfaceFit first."
            EngineState.MUSIC_FIT -> "Engine is in MUSIC_FIT state. Only calls regarding Music Fit are allowed."
            EngineState.SURFACE_FIT -> "Engine is in SURFACE_FIT state. Only calls regarding Surface Fit are allowed."
          },
          "checkEngineState"
        )
    }
  }

  /**
   * Unlike checkEngineState, this requires an exact match with one expected state.
   */
  fun checkPlayingState(next: PlayingState) {
    if (playingState != next) {
        throw PlatformError(
          ErrorCode.ILLEGAL_PLAYING_STATE.code,
          when (playingState) {
            PlayingState.PAUSED -> "Playing is PAUSED"
            PlayingState.PLAYING -> "Playing is ACTIVE"
          },
          "checkPlayingState"
        )
    }
  }

  fun reset() {
    // Playback is stopped before player is cleared below, because after that this object can no
    // longer reach the player.
    if (playingState == PlayingState.PLAYING) {
      player?.stopPlayback()
      playingState = PlayingState.PAUSED
    }

    job?.cancel(null)
    engineState = EngineState.IDLE
    surfaceFit = null
    musicFit = null
    player = null
    eventChannel = null
    job = null
    prepared = false
  }

  @Suppress("NewApi")
  suspend fun runPrepareMusicFit(engine: MusicPlayer, callback: (Result<Unit>) -> Unit) {
    try {
      val musicFit = MusicFit(44100, 256)
      musicFit.setComfortVolumeDb(-23f)
      // Each setter is followed by a check, so the first nonzero error code throws and is caught
      // below as a failure passed to the callback.
      checkForMusicFitError(musicFit)
      musicFit.setNumBeats(16)
      checkForMusicFitError(musicFit)
      musicFit.setNumBeatsBreak(4)
      checkForMusicFitError(musicFit)
      val audioWrapper = MusicFitWrapper(musicFit)

      // Playback stops and the track list is emptied before the four Music Fit items are queued.
      engine.stopPlayback()
      (engine.tracks as ArrayList<*>).clear()

      // Init audio items for Music Fit experiment
      engine.playAsync(R.raw.music_fit_music_1)
      engine.playAsync(R.raw.music_fit_music_1_calibration)
      engine.playAsync(R.raw.fade_in)
      engine.playAsync(R.raw.music_fit_music_2_calibration)

      // Gains are written while holding the engine's monitor, so code that locks the same object
      // sees the change as a whole.
      synchronized(engine) {
        engine.gains = null
      }

      engine.gainController = audioWrapper

      // The audio length given to MusicFit is the first track's length divided by 512; for
      // example, a length of 1,024,000 gives 2000.
      musicFit.setAudioLen(((engine.tracks as ArrayList<*>)[0] as Track).length / 512)
      checkForMusicFitError(musicFit)
      // musicFit and the MUSIC_FIT state are stored only after every check passes. A failure
      // leaves both unchanged, although playback has already been stopped by then.
      this.musicFit = musicFit

      engineState = EngineState.MUSIC_FIT
      pendingExperimentStep = 0

      callback(Result.success(Unit))
    } catch (e: PlatformError) {
      callback(Result.failure(e))
    } catch (e: IOException) {
      // An IOException becomes an IO_ERROR failure. Other exception types are not caught here.
      callback(
        Result.failure(
          PlatformError(
            ErrorCode.IO_ERROR.code,
            e.message,
            "prepareMusicFit"
          )
        )
      )
    }
  }

  @Suppress("NewApi")
  suspend fun runSurfaceFit(engine: MusicPlayer, hearingTestResult: IntArray) {
    // This function has no callback, so a SurfaceFit error thrown by the check goes straight to
    // the caller.
    val surfaceFitWrapper = SurfaceFit()

    surfaceFitWrapper.setHearingTestResult(hearingTestResult)
    checkSurfaceFitError(surfaceFitWrapper)

    engine.stopPlayback()
    (engine.tracks as ArrayList<*>).clear()

    // Init audio items for surface fit experiment
    engine.playAsync(R.raw.surface_fit_music)

    // Only entry 7 of the result is used, scaled by 1/1000, so the array needs at least eight
    // entries; for example, a value of 500 gives a gain of 0.5.
    val config = floatArrayOf(hearingTestResult[7] / 1000f)
    synchronized(engine) {
      engine.gains = config
    }

    // No gain controller is set for surface fit, unlike Music Fit, which installs its wrapper.
    engine.gainController = null

    surfaceFit = surfaceFitWrapper
    engineState = EngineState.SURFACE_FIT
  }
}
