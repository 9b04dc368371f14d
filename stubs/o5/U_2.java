// Stand-in for Guava's RegularImmutableList (obfuscated as o5.U_2).
package o5;

public final class U_2 extends E_2 {
    /** EMPTY */
    public static final U_2 e = new U_2(E_2.b);

    U_2(Object[] elements) {
        super(elements);
    }
}
