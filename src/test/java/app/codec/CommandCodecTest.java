package app.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeMap;

import gesture.GestureInfo;
import org.junit.Test;
import token.CommandToken;
import util.ByteUtil;

/** A key map written by compile reads back through from() with the same (gesture, action) pairs. */
public class CommandCodecTest {
    @Test
    public void keyMapRoundTrip() {
        CommandCodec.flipParity = false;
        CommandCodec.protocolV1 = false; // odd gesture ids only
        ArrayList<GestureInfo> gestures = new ArrayList<>(Arrays.asList(
                new GestureInfo(1, 3), new GestureInfo(2, 5), new GestureInfo(3, 163),
                new GestureInfo(5, 161), new GestureInfo(7, 162), new GestureInfo(9, 166)));

        byte[] payload = CommandCodec.compile(gestures);
        // First entry: gesture code, header, param 145 low byte first, extra.
        assertArrayEquals(new byte[]{CommandToken.SLOT_A, 0, (byte) 0x91, 0, 0, 0, 0, 0}, Arrays.copyOf(payload, 8));

        TreeMap<Integer, Integer> read = new TreeMap<>();
        for (GestureInfo info : CommandCodec.from(ByteUtil.encode(payload))) {
            read.put(info.gestureId, info.actionId);
        }
        assertEquals("{1=3, 3=163, 5=161, 7=162, 9=166}", read.toString());
    }
}
