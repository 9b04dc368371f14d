// Stands for flutter_reactive_ble's discovered-services result (RxAndroidBle's RxBleDeviceServices, renamed
// ble.DiscoveredServices; no registry serves it): the UUIDs of the GATT services found on a device.
package ble;

import java.util.List;
import java.util.UUID;

public final class DiscoveredServices {
    public final List<UUID> serviceUuids;

    public DiscoveredServices(List<UUID> serviceUuids) {
        this.serviceUuids = serviceUuids;
    }
}
