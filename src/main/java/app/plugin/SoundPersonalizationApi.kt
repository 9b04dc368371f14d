package app.plugin

import app.player.MusicPlayer
import de.fraunhofer.idmt.music_fit_jni.MusicFit
import java.io.IOException
import kotlinx.coroutines.CoroutineScope

/** The host API that SoundPersonalizationApiSetup binds to its channels. */
interface SoundPersonalizationApi

/**
 * A pigeon reply: [value] on success (null for Unit); [code, message, details] for a PlatformError; otherwise
 * [class name, text, stack trace].
 */
fun wrapResult(result: Result<Any?>): List<Any?> {
  val error = result.exceptionOrNull() ?: return listOf(result.getOrNull().takeUnless { it == Unit })
  return if (error is PlatformError) {
    listOf(error.code, error.message, error.details)
  } else {
    listOf(error.javaClass.simpleName, error.toString(), "Cause: " + error.cause + ", Stacktrace: " + error.stackTraceToString())
  }
}

/** prepareMusicFit, run in the plugin's scope; runPrepareMusicFit answers the reply. */
fun prepareMusicFitBlock(
  player: MusicPlayer,
  plugin: SoundPersonalizationPlugin,
  callback: (Result<Unit>) -> Unit,
): suspend CoroutineScope.() -> Unit = { plugin.runPrepareMusicFit(player, callback) }

/** prepareSurfaceFit: Surface Fit starts from the result that Music Fit has reached. */
fun prepareSurfaceFitBlock(
  musicFit: MusicFit,
  plugin: SoundPersonalizationPlugin,
  player: MusicPlayer,
  callback: (Result<Unit>) -> Unit,
): suspend CoroutineScope.() -> Unit = {
  surfaceFit(plugin, player, musicFit.fittingResult, "prepareSurfaceFit", callback)
}

/** prepareSurfaceFitWithHearingTestResult: Surface Fit starts from the eight values given. */
fun hearingTestSurfaceFitBlock(
  plugin: SoundPersonalizationPlugin,
  player: MusicPlayer,
  hearingTestResult: List<Long>,
  callback: (Result<Unit>) -> Unit,
): suspend CoroutineScope.() -> Unit = {
  surfaceFit(plugin, player, hearingTestResult.map { it.toInt() }.toIntArray(), "prepareSurfaceFitWithHearingTestResult", callback)
}

private suspend fun surfaceFit(
  plugin: SoundPersonalizationPlugin,
  player: MusicPlayer,
  hearingTestResult: IntArray,
  method: String,
  callback: (Result<Unit>) -> Unit,
) {
  try {
    plugin.runSurfaceFit(player, hearingTestResult)
    callback(Result.success(Unit))
  } catch (e: PlatformError) {
    callback(Result.failure(e))
  } catch (e: IOException) {
    callback(Result.failure(PlatformError(SoundPersonalizationPlugin.ErrorCode.IO_ERROR.code, e.message, method)))
  }
}
