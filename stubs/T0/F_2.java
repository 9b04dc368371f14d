// Stand-in for media3's TrackOutput, obfuscated as T0.F_2.
package T0;

public interface F_2 {
    /** format(format) */
    void d(s0.o_2 format);
}
