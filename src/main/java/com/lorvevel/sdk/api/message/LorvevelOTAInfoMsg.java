package com.lorvevel.sdk.api.message;

import com.lorvevel.sdk.api.utils.LorvevelMessageID;

/** A {@link LorvevelMessageID#FOTA_STATUS} result whose content is the running firmware-update information. */
public class LorvevelOTAInfoMsg extends LorvevelBaseMsg {
    public LorvevelOTAInfoMsg(LorvevelOTAInfo content) {
        super(LorvevelMessageID.FOTA_STATUS, content);
    }
}
