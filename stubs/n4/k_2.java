// Stand-in for Play services' cloud messaging request (obfuscated as n4.k_2).
package n4;

import android.os.Bundle;

public final class k_2 {
    public final int requestId;
    public final int what;
    public final Bundle data;
    public final int kind;

    public k_2(int requestId, int what, Bundle data, int kind) {
        this.requestId = requestId;
        this.what = what;
        this.data = data;
        this.kind = kind;
    }
}
