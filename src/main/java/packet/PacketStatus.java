package packet;

/**
 * Where a command packet stands: not sent (or to be sent again), answered with success, or
 * answered with an error.
 */
public enum PacketStatus {
    NotSend,
    Success,
    Error
}
