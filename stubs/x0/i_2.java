// Stand-in for media3's DataSourceException (obfuscated x0.i_2): a_3 is the PlaybackException reason.
package x0;

import java.io.IOException;

public class i_2 extends IOException {
    public final int a_3;

    public i_2(Throwable cause, int reason) {
        super(cause);
        this.a_3 = reason;
    }
}
