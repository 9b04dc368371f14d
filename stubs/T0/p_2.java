// Stand-in for media3's ExtractorOutput, obfuscated as T0.p_2.
package T0;

public interface p_2 {
    /** endTracks */
    void n();

    /** track(id, type) */
    F_2 t(int id, int type);

    /** seekMap(seekMap) */
    void z(z_2 seekMap);
}
