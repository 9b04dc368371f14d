// Stands for the callback that emoji2's background default loader hands to the font loader (renamed
// emoji.LoaderCallback): it passes the outcome on to the app's callback, then shuts the loading executor down.
package emoji;

import android.support.v4.media.session.b_2;
import java.util.concurrent.ThreadPoolExecutor;

public final class LoaderCallback extends b_2 {
    private final b_2 callback;
    private final ThreadPoolExecutor executor;

    public LoaderCallback(b_2 callback, ThreadPoolExecutor executor) {
        this.callback = callback;
        this.executor = executor;
    }

    @Override
    public void onLoaded(Object metadata) {
        try {
            callback.onLoaded(metadata);
        } finally {
            executor.shutdown();
        }
    }

    @Override
    public void u(Throwable throwable) {
        try {
            callback.u(throwable);
        } finally {
            executor.shutdown();
        }
    }
}
