// Stand-in for media3's AudioSink.AudioTrackConfig (obfuscated as B0.S_2): the encoding, sample rate and
// channel mask an audio track was created with, with its buffer size.
package B0;

public final class S_2 {
    public final int encoding;
    public final int sampleRate;
    public final int channelConfig;
    public final int bufferSize;

    public S_2(int encoding, int sampleRate, int channelConfig, int bufferSize) {
        this.encoding = encoding;
        this.sampleRate = sampleRate;
        this.channelConfig = channelConfig;
        this.bufferSize = bufferSize;
    }
}
