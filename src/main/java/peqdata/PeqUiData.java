package peqdata;

import java.util.ArrayList;
import java.util.List;

/**
 * The curve of a preset as the UI edits it: calibration and the IIR bands (filter type, gain,
 * centre frequency, Q). It follows the {@link PeqUiExtData} in the preset's NV value.
 * On the wire, little endian: calibration (2, signed, hundredths of a dB), band count (1), then
 * per band: type (1), frequency (4, hundredths of a Hz), gain (2, signed, hundredths of a dB),
 * Q (2, hundredths).
 */
public final class PeqUiData {
    public static final int BAND_SIZE = 9;

    /** One IIR band; gain, frequency and q are in hundredths. */
    public static final class Band {
        public int type;
        public int gain;
        public int frequency;
        public int q;

        public Band(int type, int gain, int frequency, int q) {
            this.type = type;
            this.gain = gain;
            this.frequency = frequency;
            this.q = q;
        }
    }

    public int calibration;
    public final List<Band> bands = new ArrayList<>();

    public byte[] toBytes() {
        byte[] out = new byte[3 + bands.size() * BAND_SIZE];
        out[0] = (byte) calibration;
        out[1] = (byte) (calibration >> 8);
        out[2] = (byte) bands.size();
        int at = 3;
        for (Band band : bands) {
            out[at] = (byte) band.type;
            for (int i = 0; i < 4; i++) {
                out[at + 1 + i] = (byte) (band.frequency >> (8 * i));
            }
            out[at + 5] = (byte) band.gain;
            out[at + 6] = (byte) (band.gain >> 8);
            out[at + 7] = (byte) band.q;
            out[at + 8] = (byte) (band.q >> 8);
            at += BAND_SIZE;
        }
        return out;
    }

    /** The UI data at offset, or null when data is shorter than its band count says. */
    public static PeqUiData parse(byte[] data, int offset) {
        if (data == null || offset < 0 || data.length - offset < 3) {
            return null;
        }
        int count = data[offset + 2] & 0xFF;
        if (data.length - offset - 3 < count * BAND_SIZE) {
            return null;
        }
        PeqUiData ui = new PeqUiData();
        ui.calibration = (short) ((data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8);
        int at = offset + 3;
        for (int n = 0; n < count; n++) {
            int frequency = 0;
            for (int i = 0; i < 4; i++) {
                frequency |= (data[at + 1 + i] & 0xFF) << (8 * i);
            }
            int gain = (short) ((data[at + 5] & 0xFF) | (data[at + 6] & 0xFF) << 8);
            int q = (data[at + 7] & 0xFF) | (data[at + 8] & 0xFF) << 8;
            ui.bands.add(new Band(data[at] & 0xFF, gain, frequency, q));
            at += BAND_SIZE;
        }
        return ui;
    }
}
