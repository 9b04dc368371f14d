package app.lorvevel.handler;

/**
 * Where a PEQ change is stored: AGENT, the connected earbud with a partner behind it; CLIENT, the
 * partner reached through the agent; SINGLE, a device with no partner, which takes both stage
 * groups of a save.
 */
public enum PeqDeviceRole {
    AGENT,
    CLIENT,
    SINGLE
}
