package lorvevel.anc.trigger;

/**
 * One earbud's side of the user-trigger calibration: the Pz and Sz data the device sent, what
 * parsing them gave, and the fit result that is sent back and reported.
 */
public final class AncData {
    /** Block stream of types 1-4 (threshold, calibrate gains, Pz FIR chunks, FIR status). */
    public byte[] pzData = new byte[0];
    /** Block stream of types 5-6 (Sz FIR chunks, Sz status). */
    public byte[] szData = new byte[0];
    public boolean pzComplete;
    public boolean szComplete;

    public int uuThreshold;
    public float ffCalibrateGain;
    public float fbCalibrateGain;
    public short pzFirStatus;
    public short szStatus;
    public int pzStatus;
    public int wearingStatus;
    public boolean isGenPzFirFileDone;
    public boolean isGenPzFileDone;
    public boolean isGenSzFileDone;

    /** 188 fit coefficient bytes sent in the fit packet and reported in the TriggerCoef. */
    public byte[] fitCoef = new byte[188];
    /** ANC mode the device is set back to when the flow ends. */
    public int ancMode;

    /** Appends one chunk of the device's data to pzData or szData. */
    static byte[] append(byte[] data, byte[] chunk, int from) {
        byte[] joined = new byte[data.length + chunk.length - from];
        System.arraycopy(data, 0, joined, 0, data.length);
        System.arraycopy(chunk, from, joined, data.length, chunk.length - from);
        return joined;
    }
}
