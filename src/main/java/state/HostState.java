package state;

/**
 * How a host frames the bytes it sends and receives; H4 is the only framing the SDK sets.
 */
public enum HostState {
    H4
}
