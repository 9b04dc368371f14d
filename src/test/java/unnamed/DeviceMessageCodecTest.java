package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.nio.ByteBuffer;
import java.util.Arrays;
import lorvevel.connector.FotaResponse;
import lorvevel.connector.FotaState;
import bluetooth.classic.DeviceInfo;
import org.junit.Test;

public class DeviceMessageCodecTest {
    private static Object roundTrip(DeviceMessageCodec codec, Object value) {
        ByteBuffer encoded = codec.encodeMessage(value);
        encoded.flip();
        return codec.decodeMessage(encoded);
    }

    @Test
    public void customTypesSurviveTheirGroupsCodec() {
        // Group 1: a struct (tag 142) holding an enum (tag 137).
        FotaResponse response = new FotaResponse(FotaState.FAILED, 42L, "battery low");
        DeviceMessageCodec connector = new DeviceMessageCodec(1);
        assertEquals(response, roundTrip(connector, response));
        assertEquals((byte) 142, connector.encodeMessage(response).get(0));

        // Group 6: address and name are different strings, so a swapped field order shows.
        DeviceInfo device = new DeviceInfo("00:11:22:33:44:55", "Buds", null, null, Arrays.asList("0000110b-0000-1000-8000-00805f9b34fb"));
        Object decoded = roundTrip(new DeviceMessageCodec(6), device);
        assertEquals(device, decoded);
        assertEquals("00:11:22:33:44:55", ((DeviceInfo) decoded).getAddress());

        // The same tag means another type in another group: group 6 does not read group 1's bytes back as a FotaResponse.
        ByteBuffer encoded = connector.encodeMessage(response);
        encoded.flip();
        assertNotEquals(response, safeDecode(new DeviceMessageCodec(6), encoded));
    }

    private static Object safeDecode(DeviceMessageCodec codec, ByteBuffer buffer) {
        try {
            return codec.decodeMessage(buffer);
        } catch (RuntimeException e) {
            return e;
        }
    }
}
