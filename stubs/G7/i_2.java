// Stand-in for the Mapbox viewport's map delegate wrapper (obfuscated as G7.i_2).
package G7;

public final class i_2 {
    public final O5.c_2 delegateProvider;

    public i_2(O5.c_2 delegateProvider) {
        this.delegateProvider = delegateProvider;
    }
}
