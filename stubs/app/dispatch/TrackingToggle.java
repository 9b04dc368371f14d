// Stands for the Mapbox viewport plugin's tracking listener (no registry serves Mapbox), under the
// name the code gives it: told when tracking of the target starts or stops.
package app.dispatch;

public interface TrackingToggle {
    void onTrackingChanged(boolean tracking);
}
