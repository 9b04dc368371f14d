// Stand-in for Play services' TaskCompletionSource, obfuscated as O4.l_2 (used here only as a map key).
package O4;

public class l_2 {
}
