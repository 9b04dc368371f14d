package model;

/** What a TWS (two-earbud) update does next, chosen from the state the devices report. */
public enum DualAction {
    UNKNOWN,
    StartFota,
    TwsCommit,
    RoleSwitch
}
