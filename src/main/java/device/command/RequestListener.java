package device.command;

import stage158x.AncGlobalState;

/**
 * Told about a named-command stage: onRequest when it is sent, onResponse when the device's
 * answer has been parsed into the stage. Each user overrides the one it needs.
 */
public interface RequestListener {
    default void onRequest(AncGlobalState stage) {
    }

    default void onResponse(AncGlobalState stage) {
    }
}
