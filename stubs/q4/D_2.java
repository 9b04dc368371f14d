// Stand-in for a bundled library's precondition helper, obfuscated as q4.D_2.
package q4;

public final class D_2 {
    private D_2() {
    }

    /** checkNotNull */
    public static <T> T h(T reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }
}
