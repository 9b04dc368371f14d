// Stand-in for media3's ParserException (obfuscated s0.D_2).
package s0;

import java.io.IOException;

public class D_2 extends IOException {
    public D_2(String message) {
        super(message);
    }
}
