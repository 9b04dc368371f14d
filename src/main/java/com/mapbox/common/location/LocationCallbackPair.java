/*
 * Adapts one object to two task listener interfaces: a failure passes the pair to
 * GoogleDeviceLocationProvider's permission-check handler, and a completion passes it to the
 * last-location handler.
 */
package com.mapbox.common.location;

import tasks.FailureListener;
import tasks.CompleteListener;
import tasks.ResultValue;

/**
 * Holds two objects and forwards task completion or failure to the matching provider handler.
 */
public final class LocationCallbackPair implements CompleteListener, FailureListener {
    public final Object first;
    public final Object second;

    public LocationCallbackPair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public void onFailure(Exception exception) {
        // Casts first to PermissionStatus and second to the provider, so an instance used as a
        // failure listener needs its fields in that order or a ClassCastException is thrown here.
        GoogleDeviceLocationProvider.onPermissionCheckFailed((PermissionStatus) first, (GoogleDeviceLocationProvider) second, exception);
    }

    @Override
    public void onComplete(ResultValue resultValue) {
        GoogleDeviceLocationProvider.onLastLocationTaskComplete((BaseDeviceLocationProvider.LocationCancelable) this.first, (GetLocationCallback) this.second, resultValue);
    }

}
