// Stand-in for media3's ParsableBitArray (a bit reader over a byte array), named
// bits.FlowResultCallback by the code.
package bits;

/**
 * Bit reader over a byte array that throws IllegalStateException when a read or skip passes the
 * limit or a byte operation starts mid-byte, as media3's ParsableBitArray does; unlike media3,
 * readBytes here takes no buffer offset.
 */
public final class FlowResultCallback {
    private final byte[] data;
    private final int byteLimit;
    private int byteOffset;
    private int bitOffset;

    public FlowResultCallback(byte[] data, int limit) {
        this.data = data;
        this.byteLimit = limit;
    }

    public int readBits(int numBits) {
        if (numBits == 0) {
            return 0;
        }
        int value = 0;
        bitOffset += numBits;
        while (bitOffset > 8) {
            bitOffset -= 8;
            value |= (data[byteOffset++] & 0xFF) << bitOffset;
        }
        value |= (data[byteOffset] & 0xFF) >> (8 - bitOffset);
        value &= 0xFFFFFFFF >>> (32 - numBits);
        if (bitOffset == 8) {
            bitOffset = 0;
            byteOffset++;
        }
        assertValidOffset();
        return value;
    }

    public void skipBits(int numBits) {
        int numBytes = numBits / 8;
        byteOffset += numBytes;
        bitOffset += numBits - (numBytes * 8);
        if (bitOffset > 7) {
            byteOffset++;
            bitOffset -= 8;
        }
        assertValidOffset();
    }

    public int getBytePosition() {
        checkByteAligned();
        return byteOffset;
    }

    public void skipBytes(int length) {
        checkByteAligned();
        byteOffset += length;
        assertValidOffset();
    }

    /** Reads length bytes into the start of buffer. */
    public void readBytes(int length, byte[] buffer) {
        checkByteAligned();
        System.arraycopy(data, byteOffset, buffer, 0, length);
        byteOffset += length;
        assertValidOffset();
    }

    /** Moves to a position given in bits. */
    public void setPosition(int position) {
        byteOffset = position / 8;
        bitOffset = position - (byteOffset * 8);
        assertValidOffset();
    }

    private void checkByteAligned() {
        if (bitOffset != 0) {
            throw new IllegalStateException();
        }
    }

    private void assertValidOffset() {
        if (byteOffset < 0 || byteOffset > byteLimit || (byteOffset == byteLimit && bitOffset != 0)) {
            throw new IllegalStateException();
        }
    }
}
