package com.lorvevel.sdk.api.ota;

import com.lorvevel.sdk.api.utils.FotaStatus;

/**
 * Firmware update of the connected device. Progress and status go to every registered
 * {@link LorvevelFOTAStatusListener}.
 */
public interface LorvevelFOTAControl {
    /** Progress in percent and state changes of a running update. */
    interface LorvevelFOTAStatusListener {
        void onFotaProgressChanged(int progress);

        void onFotaStatusChanged(FotaStatus status);
    }

    void registerOTAStatusListener(LorvevelFOTAStatusListener listener);

    void unregisterOTAStatusListener(LorvevelFOTAStatusListener listener);

    /** Reads the firmware versions of the target devices; blocks until the device answers. */
    FotaInfo requestDFUInfo(FotaSettings.FotaTargetEnum target);

    /** Starts sending the image; the listener, when not null, is registered for this update. */
    void startDataTransfer(FotaSettings settings, LorvevelFOTAStatusListener listener);

    void stopDataTransfer();

    /** Commits the sent image and reboots, unless the battery is below the threshold. */
    void applyNewFirmware(int batteryThreshold);
}
