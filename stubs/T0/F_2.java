// Stand-in for media3's TrackOutput, obfuscated as T0.F_2 (used here only as a type).
package T0;

public interface F_2 {
}
