package token;

import java.util.ArrayList;

/**
 * One 8-byte entry of a key-map payload, as app.codec.CommandCodec writes and reads it:
 * byte 0 {@link #code} (which gesture the entry belongs to), byte 1 {@link #headerCode} (shared by
 * every entry of a payload), bytes 2-3 {@link #param} low byte first (what the gesture does),
 * bytes 4-7 {@link #extra} low byte first. LogUtil.appendToken writes an entry as 16 hex digits.
 *
 * <p>The firmware's own code numbers are not in the tree. The values below keep the codec's
 * actions apart: CommandCodec.from() looks for each (code, param) pair anywhere in the payload,
 * so the five gesture codes are distinct and non-zero (code 0 is the filler entry's and the
 * second half of some two-part actions), and the codes that only accompany a gesture in the
 * multi-entry actions (SLOT_C_ALT, OPEN_C, OPEN_E, WRAP_C, FOOT_B) are none of the five.
 */
public class CommandToken {
    /** Gesture ids 1/2. */
    public static final byte SLOT_A = 1;
    /** Gesture ids 3/4. */
    public static final byte SLOT_B = 2;
    /** Gesture ids 5/6; the gesture with the multi-entry actions 161 and 164-170. */
    public static final byte SLOT_C = 3;
    /** Gesture ids 7/8. */
    public static final byte SLOT_D = 4;
    /** Gesture ids 9/10; the other gesture with the multi-entry actions. */
    public static final byte SLOT_E = 5;
    /** Second code of SLOT_C's gesture (actions 164, 166, 168, 170); reads back as ids 5/6. */
    public static final byte SLOT_C_ALT = 6;
    /** Entry before SLOT_C's own in actions 161, 165, 167, 169. */
    public static final byte OPEN_C = 7;
    /** SLOT_E's companion entry in actions 161 and 165-170. */
    public static final byte OPEN_E = 8;
    /** Closing entry of SLOT_C's multi-entry actions (param 24 or 0). */
    public static final byte WRAP_C = 9;
    /** First footer entry (param 256) that compile adds once after actions 162-164. */
    public static final byte FOOT_B = 10;

    /** Byte 1 of the last entry CommandCodec.from() read; written back as byte 1 of every entry. */
    public static byte headerCode = 0;

    /** Read by CommandCodec.from() into a local it never uses; nothing fills it. */
    public static ArrayList decoded = new ArrayList();

    public byte code;
    public short param;
    public int extra;

    public CommandToken() {
    }

    public CommandToken(byte code, short param) {
        this.code = code;
        this.param = param;
    }
}
