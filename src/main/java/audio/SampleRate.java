package audio;

/**
 * The sample rates a PEQ curve can be made for. A device reports the rates it supports either as
 * one rate in Hz or, when the value is below {@link #R8}'s rate, as a mask with bit
 * {@link #getMaskBit()} set for each supported rate.
 */
public enum SampleRate {
    R8(8000),
    R16(16000),
    R32(32000),
    R441(44100),
    R48(48000),
    R96(96000);

    private final int sampleRateValue;

    SampleRate(int sampleRateValue) {
        this.sampleRateValue = sampleRateValue;
    }

    public int getSampleRateValue() {
        return this.sampleRateValue;
    }

    /** The bit that stands for this rate in a rate mask. */
    public int getMaskBit() {
        return 1 << ordinal();
    }
}
