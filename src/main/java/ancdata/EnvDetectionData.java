package ancdata;

/** Environment detection info (module event 300): a flag, two levels in units of 1, two raw values. */
public final class EnvDetectionData {
    public final byte flag;
    public final double firstValue;
    public final double secondValue;
    public final short thirdValue;
    public final short fourthValue;

    public EnvDetectionData(byte flag, double firstValue, double secondValue, short thirdValue, short fourthValue) {
        this.flag = flag;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.thirdValue = thirdValue;
        this.fourthValue = fourthValue;
    }
}
