package model;

/** What a single-device update does next. */
public enum SingleAction {
    UNKNOWN,
    StartFota,
    Commit
}
