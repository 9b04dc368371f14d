package com.lorvevel.sdk.api.message;

import com.lorvevel.sdk.api.utils.LorvevelMessageID;

import java.util.List;

/** A {@link LorvevelMessageID#GESTURE_STATUS} result whose content is the list of gesture settings. */
public class LorvevelGestureMsg extends LorvevelBaseMsg {
    public LorvevelGestureMsg(List<LorvevelGestureSettings> content) {
        super(LorvevelMessageID.GESTURE_STATUS, content);
    }
}
