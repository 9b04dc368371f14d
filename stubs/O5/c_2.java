// Stand-in for the mapbox_maps plugin's map delegate provider (obfuscated as O5.c_2).
package O5;

public class c_2 {
    /** mapboxMap */
    public Object b;
    /** mapPluginProviderDelegate (a MapController) */
    public Object f;
}
