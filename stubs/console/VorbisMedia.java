// Stand-in for the phone's media framework as far as the app uses it: MediaExtractor reading an Ogg Vorbis
// file and MediaCodec's "audio/vorbis" decoder. A device does both natively; under Robolectric they are
// registered with ShadowMediaExtractor and ShadowMediaCodec. The extractor side reads the Ogg pages at the
// file descriptor's offset (up to the end-of-stream page) and reports the stream's channels, sample rate
// and duration from its headers; the decoder side decodes that Ogg stream with JOrbis into 16-bit PCM.
package console;

import com.jcraft.jogg.Packet;
import com.jcraft.jogg.Page;
import com.jcraft.jogg.StreamState;
import com.jcraft.jogg.SyncState;
import com.jcraft.jorbis.Block;
import com.jcraft.jorbis.Comment;
import com.jcraft.jorbis.DspState;
import com.jcraft.jorbis.Info;
import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;
import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

final class VorbisMedia {
    private static final Set<String> registered = new HashSet<>();

    private VorbisMedia() {
    }

    static void install() {
        registered.clear();
        DataSource.setFileDescriptorTransform(VorbisMedia::sourceOf);
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_VORBIS,
                new ShadowMediaCodec.CodecConfig(512, 512 * 1024, new Decoder()));
    }

    /** Names the data at (fd, offset); an Ogg Vorbis stream there is registered as one audio track. */
    private static String sourceOf(FileDescriptor fd, long offset) {
        byte[] stream;
        try {
            stream = readOggStream(new FileInputStream(fd).getChannel(), offset);
        } catch (IOException e) {
            stream = null;
        }
        if (stream == null) {
            return fd + ":" + offset;
        }
        String key = "ogg:" + Arrays.hashCode(stream) + ":" + stream.length;
        if (registered.add(key)) {
            // The identification header is the first page's packet: "\1vorbis", version, channels, rate.
            ByteBuffer header = ByteBuffer.wrap(stream).order(ByteOrder.LITTLE_ENDIAN);
            int body = 27 + (stream[26] & 0xFF);
            int channels = stream[body + 11] & 0xFF;
            int rate = header.getInt(body + 12);
            MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_VORBIS, rate, channels);
            format.setLong(MediaFormat.KEY_DURATION, lastGranule(stream) * 1_000_000L / rate);
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(key), format, stream);
        }
        return key;
    }

    /** The bytes of the Ogg pages from offset through the end-of-stream page, or null if none are there. */
    private static byte[] readOggStream(FileChannel channel, long offset) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        long position = offset;
        while (true) {
            ByteBuffer head = ByteBuffer.allocate(27);
            if (channel.read(head, position) != 27 || !new String(head.array(), 0, 4, "ISO-8859-1").equals("OggS")) {
                return null;
            }
            int segments = head.get(26) & 0xFF;
            ByteBuffer lacing = ByteBuffer.allocate(segments);
            channel.read(lacing, position + 27);
            int size = 0;
            for (byte b : lacing.array()) {
                size += b & 0xFF;
            }
            ByteBuffer page = ByteBuffer.allocate(27 + segments + size);
            channel.read(page, position);
            out.write(page.array());
            position += page.capacity();
            if ((head.get(5) & 0x04) != 0) {
                return out.toByteArray();
            }
        }
    }

    private static long lastGranule(byte[] stream) {
        ByteBuffer buffer = ByteBuffer.wrap(stream).order(ByteOrder.LITTLE_ENDIAN);
        long granule = 0;
        int position = 0;
        while (position + 27 <= stream.length) {
            granule = buffer.getLong(position + 6);
            int segments = stream[position + 26] & 0xFF;
            int size = 0;
            for (int i = 0; i < segments; i++) {
                size += stream[position + 27 + i] & 0xFF;
            }
            position += 27 + segments + size;
        }
        return granule;
    }

    /** The Vorbis decoder: Ogg stream bytes in, interleaved 16-bit PCM out, state kept per configured codec. */
    private static final class Decoder implements ShadowMediaCodec.CodecConfig.Codec {
        private SyncState sync;
        private StreamState stream;
        private Info info;
        private Comment comment;
        private DspState dsp;
        private Block block;
        private int headers;
        private final Page page = new Page();
        private final Packet packet = new Packet();

        @Override
        public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
            sync = new SyncState();
            sync.init();
            stream = null;
            info = new Info();
            info.init();
            comment = new Comment();
            comment.init();
            dsp = new DspState();
            block = new Block(dsp);
            headers = 0;
        }

        @Override
        public void process(ByteBuffer in, ByteBuffer out) {
            int length = in.remaining();
            int index = sync.buffer(length);
            in.get(sync.data, index, length);
            sync.wrote(length);
            while (sync.pageout(page) == 1) {
                if (stream == null) {
                    stream = new StreamState();
                    stream.init(page.serialno());
                }
                stream.pagein(page);
                while (stream.packetout(packet) == 1) {
                    if (headers < 3) {
                        info.synthesis_headerin(comment, packet);
                        if (++headers == 3) {
                            dsp.synthesis_init(info);
                            block.init(dsp);
                        }
                        continue;
                    }
                    if (block.synthesis(packet) == 0) {
                        dsp.synthesis_blockin(block);
                    }
                    float[][][] pcm = new float[1][][];
                    int[] offsets = new int[info.channels];
                    int samples;
                    while ((samples = dsp.synthesis_pcmout(pcm, offsets)) > 0) {
                        for (int i = 0; i < samples; i++) {
                            for (int c = 0; c < info.channels; c++) {
                                int value = Math.round(pcm[0][c][offsets[c] + i] * 32767f);
                                out.putShort((short) Math.max(-32768, Math.min(32767, value)));
                            }
                        }
                        dsp.synthesis_read(samples);
                    }
                }
            }
        }
    }
}
