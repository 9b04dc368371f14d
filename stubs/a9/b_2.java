// Stand-in for RxJava's CompletableObserver (io.reactivex.rxjava3.core.CompletableObserver, obfuscated a9.b_2).
package a9;

public interface b_2 {
    /** onSubscribe */
    void a(c9.c_2 disposable);

    void onComplete();

    void onError(Throwable e);
}
