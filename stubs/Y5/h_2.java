// Stand-in for Firebase's HeartBeatInfo (obfuscated as Y5.h_2).
package Y5;

public interface h_2 {
}
