// Stands for flutter_reactive_ble's generated protobuf messages (ProtobufModel; no registry serves the
// plugin): the three requests whose answers CallbackAdapter kinds 1-3 finish, each naming its device.
package com.signify.hue.flutterreactiveble;

public final class ProtobufModel {
    private ProtobufModel() {
    }

    public static final class ChangeConnectionPriorityRequest {
        public final String deviceId;
        public final int priority;

        public ChangeConnectionPriorityRequest(String deviceId, int priority) {
            this.deviceId = deviceId;
            this.priority = priority;
        }
    }

    public static final class DiscoverServicesRequest {
        public final String deviceId;

        public DiscoverServicesRequest(String deviceId) {
            this.deviceId = deviceId;
        }
    }

    public static final class NegotiateMtuRequest {
        public final String deviceId;
        public final int mtuSize;

        public NegotiateMtuRequest(String deviceId, int mtuSize) {
            this.deviceId = deviceId;
            this.mtuSize = mtuSize;
        }
    }
}
