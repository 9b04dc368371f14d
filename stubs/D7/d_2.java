// Stand-in for the Mapbox viewport camera observer (obfuscated as D7.d_2).
package D7;

public interface d_2 extends a_2 {
}
