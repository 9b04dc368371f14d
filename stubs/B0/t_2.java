// Stand-in for an exception class of a bundled library (obfuscated B0.t_2), named only in @Throws clauses.
package B0;

public class t_2 extends Exception {
    public t_2(String message) {
        super(message);
    }
}
