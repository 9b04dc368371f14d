// Stand-in for Play services' OnFailureListener, obfuscated as O4.f_2.
package O4;

public interface f_2 {
    /** onFailure */
    void y(Exception e);
}
