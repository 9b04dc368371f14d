// Stand-in for Firebase's FirebaseInstallationsApi (obfuscated as b6.e_2).
package b6;

public interface e_2 {
}
