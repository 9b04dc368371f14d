// Stands for the Mapbox viewport plugin's camera updater (no registry serves Mapbox): while
// updating, it moves the map camera after the tracked target.
package camera;

public class CameraUpdater {
    private boolean updating;

    public void startUpdatingCamera() {
        updating = true;
    }

    public void stopUpdatingCamera() {
        updating = false;
    }

    public boolean isUpdating() {
        return updating;
    }
}
