// Stands for flutter_reactive_ble's PluginController (no registry serves the plugin): the bodies of the
// method-channel answers that CallbackAdapter kinds 1-3 run. As the plugin does, a failed connection-priority
// change or MTU negotiation still answers success with the info message carrying a failure (code 0, the
// throwable's message), and discovered services answer with the services' info; the messages are the
// plugin's protobuf bytes (ChangeConnectionPriorityInfo / NegotiateMtuInfo {1 deviceId, 2 failure {1 code,
// 2 message}}, DiscoverServicesInfo {1 deviceId, 2 services {1 serviceUuid {1 data}}}).
package com.signify.hue.flutterreactiveble;

import ble.DiscoveredServices;
import io.flutter.plugin.common.MethodChannel;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class PluginController {
    /** connection priority change failed */
    public static void u(MethodChannel.Result result, PluginController controller,
            ProtobufModel.ChangeConnectionPriorityRequest request, Throwable error) {
        result.success(failureInfo(request.deviceId, error));
    }

    /** services discovered */
    public static void j(MethodChannel.Result result, PluginController controller,
            ProtobufModel.DiscoverServicesRequest request, DiscoveredServices services) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        field(out, 1, request.deviceId.getBytes(StandardCharsets.UTF_8));
        for (UUID uuid : services.serviceUuids) {
            ByteArrayOutputStream uuidMessage = new ByteArrayOutputStream();
            field(uuidMessage, 1, ByteBuffer.allocate(16).putLong(uuid.getMostSignificantBits())
                    .putLong(uuid.getLeastSignificantBits()).array());
            ByteArrayOutputStream service = new ByteArrayOutputStream();
            field(service, 1, uuidMessage.toByteArray());
            field(out, 2, service.toByteArray());
        }
        result.success(out.toByteArray());
    }

    /** MTU negotiation failed */
    public static void d(MethodChannel.Result result, PluginController controller,
            ProtobufModel.NegotiateMtuRequest request, Throwable error) {
        result.success(failureInfo(request.deviceId, error));
    }

    private static byte[] failureInfo(String deviceId, Throwable error) {
        String message = error == null || error.getMessage() == null ? "" : error.getMessage();
        ByteArrayOutputStream failure = new ByteArrayOutputStream();
        failure.write(1 << 3); // code 0 (unknown)
        failure.write(0);
        field(failure, 2, message.getBytes(StandardCharsets.UTF_8));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        field(out, 1, deviceId.getBytes(StandardCharsets.UTF_8));
        field(out, 2, failure.toByteArray());
        return out.toByteArray();
    }

    /** A length-delimited protobuf field. */
    private static void field(ByteArrayOutputStream out, int number, byte[] value) {
        varint(out, (number << 3) | 2);
        varint(out, value.length);
        out.write(value, 0, value.length);
    }

    private static void varint(ByteArrayOutputStream out, int value) {
        while ((value & ~0x7F) != 0) {
            out.write((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        out.write(value);
    }
}
