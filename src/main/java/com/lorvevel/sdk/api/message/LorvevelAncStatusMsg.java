package com.lorvevel.sdk.api.message;

import com.lorvevel.sdk.api.utils.LorvevelMessageID;

import java.util.List;

/** A {@link LorvevelMessageID#ANC_STATUS} result whose content is the list of ANC settings. */
public class LorvevelAncStatusMsg extends LorvevelBaseMsg {
    public LorvevelAncStatusMsg(List<LorvevelAncSettings> content) {
        super(LorvevelMessageID.ANC_STATUS, content);
    }
}
