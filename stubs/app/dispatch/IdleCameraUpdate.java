// Stands for the Mapbox viewport plugin's idle camera state (no registry serves Mapbox), under the
// name the code gives it: the camera follows nothing.
package app.dispatch;

public final class IdleCameraUpdate {
    public static final IdleCameraUpdate INSTANCE = new IdleCameraUpdate();

    private IdleCameraUpdate() {}
}
