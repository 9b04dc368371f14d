// Stand-in for Firebase's FirebaseInstallations (obfuscated as b6.d_2).
package b6;

public interface d_2 extends e_2 {
    /** getId() */
    O4.k_2 c();

    /** getToken(false) */
    O4.k_2 d();
}
