// Stand-in for flutter_reactive_ble's RequestConnectionPrioritySuccess: the device whose connection
// priority was changed.
package com.signify.hue.flutterreactiveble.ble;

public final class RequestConnectionPrioritySuccess {
    public final String deviceId;

    public RequestConnectionPrioritySuccess(String deviceId) {
        this.deviceId = deviceId;
    }
}
