// Stand-in for RxJava's DisposableHelper (io.reactivex.rxjava3.internal.disposables.DisposableHelper,
// obfuscated f9.c_2): only setOnce.
package f9;

import java.util.concurrent.atomic.AtomicReference;

public final class c_2 {
    private c_2() {
    }

    /**
     * Stores the disposable in an empty field. A field that already holds one keeps it, and the new
     * disposable is disposed instead.
     */
    public static boolean setOnce(AtomicReference<c9.c_2> field, c9.c_2 disposable) {
        if (disposable == null) {
            throw new NullPointerException("d is null");
        }
        if (!field.compareAndSet(null, disposable)) {
            disposable.dispose();
            return false;
        }
        return true;
    }
}
