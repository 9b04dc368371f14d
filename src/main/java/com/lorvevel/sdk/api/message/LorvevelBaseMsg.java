package com.lorvevel.sdk.api.message;

import com.lorvevel.sdk.api.utils.LorvevelMessageID;

/**
 * One result or notification from the SDK: what it is ({@link #getMsgID()}), what it carries
 * ({@link #getMsgContent()}), and whether the device pushed it on its own ({@link #isPush()}).
 */
public class LorvevelBaseMsg {
    private LorvevelMessageID msgID;
    private Object msgContent;
    private boolean push;

    public LorvevelBaseMsg() {
    }

    protected LorvevelBaseMsg(LorvevelMessageID msgID, Object msgContent) {
        this.msgID = msgID;
        this.msgContent = msgContent;
    }

    public LorvevelMessageID getMsgID() {
        return this.msgID;
    }

    public void setMessageId(LorvevelMessageID msgID) {
        this.msgID = msgID;
    }

    public Object getMsgContent() {
        return this.msgContent;
    }

    public void setMsgContent(Object msgContent) {
        this.msgContent = msgContent;
    }

    public boolean isPush() {
        return this.push;
    }

    public void setPush(boolean push) {
        this.push = push;
    }
}
