package com.lorvevel.sdk.api.message;

/** A raw command for sendCustomCommand: the bytes to send and the race type of the response to wait for. */
public class LorvevelCmdSettings {
    private byte[] command;
    private byte respType;

    public byte[] getCommand() {
        return this.command;
    }

    public void setCommand(byte[] command) {
        this.command = command;
    }

    public byte getRespType() {
        return this.respType;
    }

    public void setRespType(byte respType) {
        this.respType = respType;
    }
}
