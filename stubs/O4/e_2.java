// Stand-in for Play services' OnCompleteListener, obfuscated as O4.e_2.
package O4;

public interface e_2 {
    void onComplete(k_2 task);
}
