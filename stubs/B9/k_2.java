// Stand-in for a merged Kotlin collections helper (obfuscated as B9.k_2); d0 passes a value through.
package B9;

public final class k_2 {
    private k_2() {
    }

    public static <T> T d0(T value) {
        return value;
    }
}
