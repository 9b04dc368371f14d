// Stand-in for media3's ExtractorInput, obfuscated as T0.o_2 (the members StreamInput overrides).
package T0;

import java.io.IOException;

public interface o_2 {
    /** peekFully(buffer, offset, length) */
    void b(int offset, int length, byte[] buffer) throws IOException;

    /** readFully(buffer, offset, length, allowEndOfInput) */
    boolean c(byte[] buffer, int offset, int length, boolean allowEndOfInput) throws IOException;

    long getPosition();

    /** peekFully(buffer, offset, length, allowEndOfInput) */
    boolean h(byte[] buffer, int offset, int length, boolean allowEndOfInput) throws IOException;

    /** getPeekPosition */
    long j();

    /** skipFully(length) */
    void k(int length) throws IOException;

    /** getLength */
    long l();

    /** resetPeekPosition */
    void p();

    /** advancePeekPosition(length) */
    void q(int length) throws IOException;

    int read(byte[] buffer, int offset, int length) throws IOException;

    void readFully(byte[] buffer, int offset, int length) throws IOException;
}
