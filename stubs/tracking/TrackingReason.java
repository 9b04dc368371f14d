// Stands for the Mapbox viewport plugin's reason for a camera state change (no registry serves it).
package tracking;

public enum TrackingReason {
    TRACKING_STARTED,
    TRACKING_STOPPED
}
