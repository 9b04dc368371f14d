// Stand-in for media3's Loader.UnexpectedLoaderException (obfuscated P0.m_2).
package P0;

import java.io.IOException;

public final class m_2 extends IOException {
    public m_2(Throwable cause) {
        super("Unexpected " + cause.getClass().getSimpleName() + ": " + cause.getMessage(), cause);
    }
}
