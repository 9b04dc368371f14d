package device.command;

import app.renmezo.command.BaseRequest;

/**
 * Told about a named-command request (BaseRequest): onRequest when it is sent, onResponse once
 * the device's answer has been parsed into the request with success. Each user overrides the one
 * it needs.
 */
public interface RequestListener {
    default void onRequest(BaseRequest request) {
    }

    default void onResponse(BaseRequest request) {
    }
}
