// Stand-in for RxJava's Observer (io.reactivex.rxjava3.core.Observer, obfuscated a9.r_2).
package a9;

public interface r_2 {
    /** onSubscribe */
    void a(c9.c_2 disposable);

    /** onNext */
    void b(Object value);

    void onError(Throwable e);
}
