// Stand-in for RxJava's Disposable (io.reactivex.rxjava3.disposables.Disposable, obfuscated c9.c_2).
package c9;

public interface c_2 {
    void dispose();
}
