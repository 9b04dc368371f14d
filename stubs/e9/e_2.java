// Stand-in for RxJava's Predicate (io.reactivex.rxjava3.functions.Predicate, obfuscated e9.e_2).
package e9;

public interface e_2 {
    boolean test(Object value) throws Throwable;
}
