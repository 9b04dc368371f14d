// Stand-in for RxJava's Exceptions (io.reactivex.rxjava3.exceptions.Exceptions, obfuscated J5.u0_2):
// only throwIfFatal.
package J5;

public final class u0_2 {
    private u0_2() {
    }

    /** throwIfFatal: rethrows the errors no observer may swallow. */
    public static void C(Throwable t) {
        if (t instanceof VirtualMachineError) {
            throw (VirtualMachineError) t;
        }
        if (t instanceof LinkageError) {
            throw (LinkageError) t;
        }
    }
}
