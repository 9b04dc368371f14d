// Stands for the Mapbox SDK's PermissionStatus (no registry serves it): whether location access is
// allowed.
package com.mapbox.common.location;

public enum PermissionStatus {
    GRANTED,
    DENIED
}
