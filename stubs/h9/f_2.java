// Stand-in for RxJava's SimpleQueue (io.reactivex.rxjava3.operators.SimpleQueue, obfuscated h9.f_2):
// the members the code overrides.
package h9;

public interface f_2 {
    boolean offer(Object element);

    /** The next element, or null when the queue is empty. */
    Object poll();

    boolean isEmpty();

    void clear();
}
