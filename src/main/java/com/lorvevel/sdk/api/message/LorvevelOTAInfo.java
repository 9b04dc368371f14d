package com.lorvevel.sdk.api.message;

/** State of the firmware update the SDK is running, if any. */
public class LorvevelOTAInfo {
    private com.lorvevel.sdk.api.utils.FotaStatus fotaStatus;

    public com.lorvevel.sdk.api.utils.FotaStatus getFotaStatus() {
        return this.fotaStatus;
    }

    public void setFotaStatus(com.lorvevel.sdk.api.utils.FotaStatus fotaStatus) {
        this.fotaStatus = fotaStatus;
    }
}
