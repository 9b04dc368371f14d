// Stand-in for the Mapbox viewport options (obfuscated as E7.a_2); only used as a value here.
package E7;

public final class a_2 {
}
