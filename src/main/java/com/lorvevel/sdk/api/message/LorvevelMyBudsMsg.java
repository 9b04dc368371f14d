package com.lorvevel.sdk.api.message;

import com.lorvevel.sdk.api.utils.LorvevelMessageID;

/** A {@link LorvevelMessageID#FIND_ME_STATUS} result whose content is the find-my-buds state. */
public class LorvevelMyBudsMsg extends LorvevelBaseMsg {
    public LorvevelMyBudsMsg(LorvevelMyBudsInfo content) {
        super(LorvevelMessageID.FIND_ME_STATUS, content);
    }
}
