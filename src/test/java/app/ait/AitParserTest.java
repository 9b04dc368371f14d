package app.ait;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import event.EventMessage;
import input.MetadataInputBuffer;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import metadata.Metadata;
import org.junit.Test;

public class AitParserTest {

    private static void put(ByteArrayOutputStream out, int... values) {
        for (int v : values) {
            out.write(v);
        }
    }

    @Test
    public void parsesApplicationInformationTable() {
        byte[] base = "http://a.b/".getBytes(StandardCharsets.UTF_8);
        byte[] path = "app.html".getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream s = new ByteArrayOutputStream();
        put(s, 0x74, 0xF0, 50);                      // table id, section length 50
        put(s, 0, 0x10, 0xC1, 0, 0, 0xF0, 0);        // 44 header bits, no common descriptors
        put(s, 0xF0, 37);                            // application loop length
        put(s, 0, 0, 0, 1, 0, 2, 1, 0xF0, 28);       // app id, control code 1, 28 descriptor bytes
        put(s, 2, 16, 0, 3, 0, base.length);         // transport protocol 3 (HTTP)
        s.write(base, 0, base.length);
        put(s, 0, 0x15, path.length);                // no extensions; simple application location
        s.write(path, 0, path.length);
        put(s, 1, 2, 3, 4);                          // CRC
        Metadata metadata = new AitParser(0).parse(new MetadataInputBuffer(), ByteBuffer.wrap(s.toByteArray()));
        assertEquals(1, metadata.entries.length);
        AitEntry entry = (AitEntry) metadata.entries[0];
        assertEquals(1, entry.controlCode);
        assertEquals("http://a.b/app.html", entry.url);
    }

    private static byte[] emsg(boolean truncated) {
        ByteBuffer b = ByteBuffer.allocate(64);
        b.put("urn:test\0".getBytes(StandardCharsets.UTF_8));
        if (!truncated) {
            b.put("v1\0".getBytes(StandardCharsets.UTF_8)).putLong(1500).putLong(7).put(new byte[] {9, 8});
        }
        byte[] out = new byte[b.position()];
        System.arraycopy(b.array(), 0, out, 0, out.length);
        return out;
    }

    @Test
    public void parsesEventMessage() {
        Metadata metadata = new AitParser(1).parse(new MetadataInputBuffer(), ByteBuffer.wrap(emsg(false)));
        EventMessage message = (EventMessage) metadata.entries[0];
        assertEquals("urn:test", message.schemeIdUri);
        assertEquals("v1", message.value);
        assertEquals(1500, message.durationMs);
        assertEquals(7, message.id);
        assertArrayEquals(new byte[] {9, 8}, message.messageData);
    }

    @Test
    public void truncatedEventMessageFails() {
        assertThrows(NullPointerException.class,
                () -> new AitParser(1).parse(new MetadataInputBuffer(), ByteBuffer.wrap(emsg(true))));
    }
}
