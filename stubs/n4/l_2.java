// Stand-in for Play services' cloud messaging MessengerIpcClient (obfuscated as n4.l_2).
package n4;

import android.content.Context;

public final class l_2 {
    private static l_2 instance;

    /** the next request id */
    public int a;
    private final Context context;

    private l_2(Context context) {
        this.context = context;
    }

    /** getInstance(context) */
    public static synchronized l_2 b(Context context) {
        if (instance == null) {
            instance = new l_2(context.getApplicationContext());
        }
        return instance;
    }

    /** sendRequest(request); the stand-in has no Play services to bind to. */
    public O4.k_2 c(k_2 request) {
        return F9.h_2.o(new java.io.IOException("SERVICE_NOT_AVAILABLE"));
    }
}
