package fota1562types;

/** How far a two-earbud AB1562 update has come; UNKNOWN once it is over or dropped. */
public enum DualState {
    UNKNOWN,
    TRANSFERRING,
    COMMITTING
}
