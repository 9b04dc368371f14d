// Stand-in for Firebase's Provider (obfuscated as a6.b_2).
package a6;

public interface b_2 {
    Object get();
}
