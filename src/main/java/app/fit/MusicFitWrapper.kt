package app.fit

import android.os.Handler
import android.os.HandlerThread
import app.player.MusicPlayer
import de.fraunhofer.idmt.music_fit_jni.MusicFit

/**
 * The mixer's gain controller during Music Fit. The player starts its thread and handler on play()
 * and quits them on stopPlayback(); on each block the next track gains are computed by Music Fit on
 * that thread and handed to the player.
 */
class MusicFitWrapper(val musicFit: MusicFit) {
    @JvmField
    var thread: HandlerThread? = null

    @JvmField
    var handler: Handler? = null

    fun onBlock(player: MusicPlayer) {
        handler?.post {
            val gains = synchronized(musicFit) { musicFit.process() }
            synchronized(player) { player.gains = gains }
        }
    }
}
