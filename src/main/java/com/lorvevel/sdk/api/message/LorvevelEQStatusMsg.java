package com.lorvevel.sdk.api.message;

import com.lorvevel.sdk.api.utils.LorvevelMessageID;

import java.util.List;

/** A {@link LorvevelMessageID#RUNNING_PEQ_STATUS} result whose content is the list of EQ settings. */
public class LorvevelEQStatusMsg extends LorvevelBaseMsg {
    public LorvevelEQStatusMsg(List<LorvevelEQSettings> content) {
        super(LorvevelMessageID.RUNNING_PEQ_STATUS, content);
    }
}
