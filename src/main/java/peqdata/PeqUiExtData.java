package peqdata;

/**
 * The head of a preset's NV value: category id, one-based index, sample rate (a rate in Hz, or a
 * rate mask, see audio.SampleRate), band count and gain in hundredths of a dB.
 * On the wire, little endian: categoryId (2), index (1), sampleRate (4), bandCount (1), gain (2,
 * signed).
 */
public final class PeqUiExtData {
    public static final int SIZE = 10;

    public int categoryId;
    public int index;
    public int sampleRate;
    public int bandCount;
    public int gain;

    public byte[] toBytes() {
        byte[] out = new byte[SIZE];
        out[0] = (byte) categoryId;
        out[1] = (byte) (categoryId >> 8);
        out[2] = (byte) index;
        for (int i = 0; i < 4; i++) {
            out[3 + i] = (byte) (sampleRate >> (8 * i));
        }
        out[7] = (byte) bandCount;
        out[8] = (byte) gain;
        out[9] = (byte) (gain >> 8);
        return out;
    }

    /** The ext data at offset, or null when data is too short to hold it. */
    public static PeqUiExtData parse(byte[] data, int offset) {
        if (data == null || offset < 0 || data.length - offset < SIZE) {
            return null;
        }
        PeqUiExtData ext = new PeqUiExtData();
        ext.categoryId = (data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8;
        ext.index = data[offset + 2] & 0xFF;
        int rate = 0;
        for (int i = 0; i < 4; i++) {
            rate |= (data[offset + 3 + i] & 0xFF) << (8 * i);
        }
        ext.sampleRate = rate;
        ext.bandCount = data[offset + 7] & 0xFF;
        ext.gain = (short) ((data[offset + 8] & 0xFF) | (data[offset + 9] & 0xFF) << 8);
        return ext;
    }
}
