// Stands for the Mapbox SDK's GoogleDeviceLocationProvider (no registry serves it), the device
// location provider over Play services: the handlers that Play services' task results are
// forwarded to. A failed permission check leaves the status it was checking for and the error.
package com.mapbox.common.location;

import android.location.Location;
import tasks.ResultValue;

public class GoogleDeviceLocationProvider {
    private PermissionStatus permissionStatus;
    private Exception permissionError;

    public PermissionStatus getPermissionStatus() {
        return permissionStatus;
    }

    public Exception getPermissionError() {
        return permissionError;
    }

    public static void onPermissionCheckFailed(PermissionStatus status, GoogleDeviceLocationProvider provider, Exception exception) {
        provider.permissionStatus = status;
        provider.permissionError = exception;
    }

    /** The last-location task's location, or null when the task failed. */
    public static void onLastLocationTaskComplete(BaseDeviceLocationProvider.LocationCancelable cancelable, GetLocationCallback callback, ResultValue task) {
        BaseDeviceLocationProvider.deliver(cancelable, callback, task.isSuccessful() ? (Location) task.getResult() : null);
    }

    /** The outcomes of location requests, to the callback that asked. */
    public static void onLocationUpdatesRequested(functions.Callback callback, Object result) {
        callback.success(result);
    }

    public static void onLocationUpdatesRemoved(functions.Callback callback, Object result) {
        callback.success(result);
    }

    public static void onLastLocationReceived(functions.Callback callback, Object location) {
        callback.success(location);
    }

    private Exception lastRequestError;

    public Exception getLastRequestError() {
        return lastRequestError;
    }

    /** A failed location request: the provider keeps the error. */
    public static void i(GoogleDeviceLocationProvider provider, Exception exception) {
        provider.lastRequestError = exception;
    }

    /** Failures of requests that nobody waits for are only logged. */
    public static void d(Exception exception) {
        android.util.Log.w("GoogleDeviceLocationProvider", "Location request failed", exception);
    }

    public static void f(Exception exception) {
        android.util.Log.w("GoogleDeviceLocationProvider", "Location request failed", exception);
    }

    public static void onLocationSettingsChecked(functions.Callback callback, Object result) {
        callback.success(result);
    }
}
