/*
 * Decodes a raw resource into a ShortArray of samples and appends it to the player's track list as
 * a Track, together with the count of samples written. A MediaExtractor first reads the format and
 * checks it. Only a single-track, two-channel, 44100 Hz "audio/vorbis" stream is decoded; any
 * other format throws IOException. A MediaCodec loop then feeds compressed samples in and drains
 * decoded buffers until the end-of-stream flag comes out, and it checks for coroutine cancellation
 * on each pass. The codec and the extractor are released on every exit path.
 */
package app.plugin

import android.content.Context
import android.content.res.AssetFileDescriptor
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import app.player.MusicPlayer
import app.player.Track
import java.io.IOException
import java.nio.ByteBuffer
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive

class OggDecoder(private val musicPlayer: MusicPlayer, private val resourceId: Int) {

    @Throws(IOException::class)
    suspend fun decode(): Boolean {
        val queue = musicPlayer.tracks as ArrayList<Any?>
        val context = musicPlayer.context as Context
        val assetFileDescriptor: AssetFileDescriptor = context.getResources().openRawResourceFd(resourceId)
        val extractor = MediaExtractor()
        try {
            extractor.setDataSource(
                assetFileDescriptor.getFileDescriptor(),
                assetFileDescriptor.getStartOffset(),
                assetFileDescriptor.getLength()
            )
        } finally {
            // Closed in finally, so the descriptor is closed even when setDataSource throws.
            assetFileDescriptor.close()
        }

        val numTracks = extractor.getTrackCount()
        SoundLogger.debug("Number of tracks: $numTracks")
        // These reads can throw, for example when there is no track 0 or a key is missing.
        // orRelease frees the extractor before the exception propagates.
        val format: MediaFormat = extractor.orRelease { extractor.getTrackFormat(0) }
        val channelCount = extractor.orRelease { format.getInteger("channel-count") }
        SoundLogger.debug("Channels per track: $channelCount")
        val sampleRate = extractor.orRelease { format.getInteger("sample-rate") }
        SoundLogger.debug("Sample rate: $sampleRate Hz")
        val duration = extractor.orRelease { format.getLong("durationUs") }
        SoundLogger.debug("Duration: $duration µs")
        val mimeType = format.getString("mime")
        SoundLogger.debug("Mime type: $mimeType")

        // Any format that fails these checks skips decoding and reaches the IOException below.
        if (numTracks == 1 && channelCount == 2 && sampleRate == 44100 && mimeType != null && mimeType.equals("audio/vorbis")) {
            // Duration is divided as a Long, so whole seconds only; one extra second of stereo
            // samples is added on top. For example, 3,500,000 µs gives 3 × 2 × 44100 = 264600,
            // plus 88200, which makes 352800 shorts.
            val bufSize = (channelCount * 44100) + (duration / 1000000 * channelCount * sampleRate).toInt()
            val samples = ShortArray(bufSize)
            val codec: MediaCodec = MediaCodec.createDecoderByType(mimeType)
            // Set before configure, because the codec takes its settings from the format at
            // configuration.
            format.setInteger("pcm-encoding", 2)
            codec.configure(format, null, null, 0)
            codec.start()
            // Captured once; the output array is fetched again when the codec reports that its
            // buffers changed.
            var inputBuffers: Array<ByteBuffer> = codec.getInputBuffers()
            var outputBuffers: Array<ByteBuffer> = codec.getOutputBuffers()
            extractor.selectTrack(0)
            val info: MediaCodec.BufferInfo = MediaCodec.BufferInfo()
            val timeoutUs = 5000L
            var allInputExtracted = false
            var allInputDecoded = false
            var noOutputCounter = 0
            val noOutputCounterLimit = 50
            var sample_offset = 0

            try {
                // Ends on the end-of-stream output flag or after 50 passes in a row with no
                // non-empty output. Each dequeue waits up to 5 ms.
                while (!allInputDecoded && noOutputCounter < noOutputCounterLimit) {
                    // Throws if the coroutine was cancelled; the finally block still releases the
                    // codec and extractor.
                    coroutineContext.ensureActive()
                    noOutputCounter++
                    if (!allInputExtracted) {
                        val inputBufIndex = codec.dequeueInputBuffer(timeoutUs)
                        if (inputBufIndex >= 0) {
                            val dstBuf = inputBuffers[inputBufIndex]
                            var sampleSize = extractor.readSampleData(dstBuf, 0)
                            var presentationTimeUs = 0L
                            // A negative size means no more data. An empty buffer is queued with
                            // the end-of-stream flag so the decoder can flush.
                            if (sampleSize < 0) {
                                SoundLogger.debug("End of input stream reached")
                                sampleSize = 0
                                allInputExtracted = true
                            } else {
                                presentationTimeUs = extractor.getSampleTime()
                            }
                            codec.queueInputBuffer(
                                inputBufIndex, 0, sampleSize, presentationTimeUs,
                                if (allInputExtracted) MediaCodec.BUFFER_FLAG_END_OF_STREAM else 0
                            )
                            if (!allInputExtracted) extractor.advance()
                        }
                    }

                    val res = codec.dequeueOutputBuffer(info, timeoutUs)
                    if (res >= 0) {
                        // Empty buffers, such as the final end-of-stream one, do not reset the
                        // idle counter.
                        if (info.size > 0) {
                            noOutputCounter = 0
                        }
                        val outputBufIndex = res
                        val buf = outputBuffers[outputBufIndex]
                        // info.size is the number of bytes = 2x number of samples
                        for (i in 0 until info.size step 2) {
                            // sample_offset ends up as the total count of samples written and
                            // becomes the Track's length.
                            samples[sample_offset++] = buf.short
                        }
                        codec.releaseOutputBuffer(outputBufIndex, false)
                        // info still holds this buffer's flags after the release above.
                        if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                            SoundLogger.debug("End of output stream reached")
                            allInputDecoded = true
                        }
                    } else if (res == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        outputBuffers = codec.getOutputBuffers()
                        SoundLogger.debug("Output buffers have changed")
                    } else if (res == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        val new_format = codec.getOutputFormat()
                        SoundLogger.debug("Output format has changed to $new_format")
                    } else {
                        SoundLogger.debug("dequeueOutputBuffers returned $res")
                    }
                }
            } finally {
                codec.stop()
                codec.release()
                extractor.release()
            }
            // Returns the result of ArrayList.add.
            return queue.add(Track(samples, sample_offset))
        }

        // Only reached when the format checks fail.
        extractor.release()
        throw IOException("Invalid OGG file")
    }

    /**
     * Releases the extractor and rethrows the same exception, so callers see the original error.
     */
    private inline fun <T> MediaExtractor.orRelease(block: () -> T): T =
        try {
            block()
        } catch (e: Exception) {
            release()
            throw e
        }
}
