package com.lorvevel.sdk.api.message;

/** Battery levels in percent of the master and slave earbuds and of the charging box; -1 for a level the report does not carry. */
public class LorvevelBatteryInfo {
    private int masterLevel = -1;
    private int slaveLevel = -1;
    private int boxLevel = -1;

    public int getMasterLevel() {
        return this.masterLevel;
    }

    public void setMasterLevel(int masterLevel) {
        this.masterLevel = masterLevel;
    }

    public int getSlaveLevel() {
        return this.slaveLevel;
    }

    public void setSlaveLevel(int slaveLevel) {
        this.slaveLevel = slaveLevel;
    }

    public int getBoxLevel() {
        return this.boxLevel;
    }

    public void setBoxLevel(int boxLevel) {
        this.boxLevel = boxLevel;
    }
}
