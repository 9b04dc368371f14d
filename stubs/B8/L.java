// Stand-in for media3's LoadErrorHandlingPolicy.LoadErrorInfo (obfuscated B8.L): b errorCount, c exception.
package B8;

import java.io.IOException;

public final class L {
    public final int b;
    public final IOException c;

    public L(IOException exception, int errorCount) {
        this.c = exception;
        this.b = errorCount;
    }
}
