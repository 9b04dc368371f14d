package app.player

import android.media.AudioTrack
import app.fit.MusicFitWrapper

/**
 * Mixes the player's tracks block by block into its AudioTrack until interrupted. Each block is
 * 256 stereo frames (512 samples); every active track then moves on by one block and starts over
 * when its next block would pass its end. Before each block the Music Fit controller, if any, is
 * asked for the next gains.
 */
class PlaybackThread(private val player: MusicPlayer) : Thread("MusicPlayback") {
    override fun run() {
        val track = player.audioTrack as AudioTrack
        val block = ShortArray(BLOCK_SAMPLES)
        track.play()
        try {
            while (!isInterrupted) {
                (player.gainController as MusicFitWrapper?)?.onBlock(player)
                synchronized(player) {
                    for (i in 0 until BLOCK_SAMPLES) {
                        block[i] = MusicPlayer.mixSample(player, i)
                    }
                    for (item in player.tracks as ArrayList<*>) {
                        val t = item as Track
                        if (t.position != -1) {
                            t.position = if (t.position + 2 * BLOCK_SAMPLES > t.length) 0 else t.position + BLOCK_SAMPLES
                        }
                    }
                }
                if (track.write(block, 0, BLOCK_SAMPLES) < 0) break
            }
        } finally {
            track.pause()
            track.flush()
        }
    }

    companion object {
        const val BLOCK_SAMPLES = 512
    }
}
