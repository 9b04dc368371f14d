// Stand-in for the Mapbox SDK's camera plugin accessor (obfuscated as i7.p_2).
package i7;

import com.mapbox.maps.MapController;

public final class p_2 {
    private p_2() {
    }

    /** getCamera(): the camera animations plugin registered on the map. */
    public static Object b(MapController controller) {
        return controller.getPlugin("MAPBOX_CAMERA_PLUGIN_ID");
    }
}
