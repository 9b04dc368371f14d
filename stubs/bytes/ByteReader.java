// Stand-in for media3's ParsableByteArray (a big-endian reader over a byte array), named
// bytes.ByteReader by the code.
package bytes;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class ByteReader {
    /**
     * These fields are public here, while media3 keeps them private behind getters and a
     * setPosition that rejects a position outside zero to limit.
     */
    public byte[] data;
    public int position;
    public int limit;

    public ByteReader(byte[] data, int limit) {
        this.data = data;
        this.limit = limit;
    }

    /** readNullTerminatedString: null when no byte is left. */
    public String readString() {
        if (limit - position == 0) {
            return null;
        }
        int end = position;
        while (end < limit && data[end] != 0) {
            end++;
        }
        String string = new String(data, position, end - position, StandardCharsets.UTF_8);
        position = end;
        if (position < limit) {
            position++;
        }
        return string;
    }

    public String readString(int length, Charset charset) {
        String string = new String(data, position, length, charset);
        position += length;
        return string;
    }

    public int readInt() {
        return (data[position++] & 0xFF) << 24 | (data[position++] & 0xFF) << 16
                | (data[position++] & 0xFF) << 8 | (data[position++] & 0xFF);
    }

    public long readLong() {
        long value = 0;
        for (int i = 0; i < 8; i++) {
            value = (value << 8) | (data[position++] & 0xFFL);
        }
        return value;
    }

    /** Reads length bytes into buffer at offset. */
    public void readBytes(int offset, int length, byte[] buffer) {
        System.arraycopy(data, position, buffer, offset, length);
        position += length;
    }
}
