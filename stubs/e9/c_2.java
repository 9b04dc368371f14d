// Stand-in for RxJava's Consumer (io.reactivex.rxjava3.functions.Consumer, obfuscated e9.c_2).
package e9;

public interface c_2 {
    void accept(Object value) throws Throwable;
}
