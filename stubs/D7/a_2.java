// Stand-in for the Mapbox viewport state data observer (obfuscated as D7.a_2).
package D7;

public interface a_2 {
}
