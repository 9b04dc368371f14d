package com.lorvevel.sdk.api.message;

import com.lorvevel.sdk.api.utils.LorvevelMessageID;

import java.util.List;

/** A {@link LorvevelMessageID#DEVICE_INFO} result whose content is the list of devices (agent first, then the partner when present). */
public class LorvevelDeviceInfoMsg extends LorvevelBaseMsg {
    public LorvevelDeviceInfoMsg(List<com.lorvevel.sdk.api.device.LorvevelDevice> content) {
        super(LorvevelMessageID.DEVICE_INFO, content);
    }
}
