package priority;

/**
 * The queue a packet waits in at the host's TxScheduler.
 */
public enum TxPriority {
    High,
    Middle,
    Low
}
