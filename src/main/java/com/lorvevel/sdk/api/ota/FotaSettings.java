package com.lorvevel.sdk.api.ota;

/**
 * What a firmware update sends: the kind of image, which devices get it, the image files (one per
 * device of a dual update), the mode, and the battery level below which the update is refused.
 */
public class FotaSettings {
    /** Which image the file holds. */
    public enum FotaTypeEnum {
        Typical,
        Filesystem
    }

    /** Which devices are updated: the connected one only, or both devices of a TWS pair. */
    public enum FotaTargetEnum {
        Single,
        Dual
    }

    /** Active updates take the link; background ones run while the device is in use. */
    public enum FotaModeEnum {
        Active,
        Background
    }

    private final FotaTypeEnum fotaType;
    private final FotaTargetEnum fotaTarget;
    private final String binFilePath;
    private final String partnerBinFilePath;
    private FotaModeEnum fotaMode = FotaModeEnum.Active;
    private int batteryLevelThrd;

    public FotaSettings(FotaTypeEnum fotaType, FotaTargetEnum fotaTarget, String binFilePath, String partnerBinFilePath) {
        this.fotaType = fotaType;
        this.fotaTarget = fotaTarget;
        this.binFilePath = binFilePath;
        this.partnerBinFilePath = partnerBinFilePath;
    }

    public FotaTypeEnum getFotaType() {
        return this.fotaType;
    }

    public FotaTargetEnum getFotaTarget() {
        return this.fotaTarget;
    }

    public String getBinFilePath() {
        return this.binFilePath;
    }

    public String getPartnerBinFilePath() {
        return this.partnerBinFilePath;
    }

    public void setFotaMode(FotaModeEnum fotaMode) {
        this.fotaMode = fotaMode;
    }

    public boolean isBackgroundFOTA() {
        return this.fotaMode == FotaModeEnum.Background;
    }

    public int getBatteryLevelThrd() {
        return this.batteryLevelThrd;
    }

    public void setBatteryLevelThrd(int batteryLevelThrd) {
        this.batteryLevelThrd = batteryLevelThrd;
    }
}
