package host;

import priority.TxPriority;

/**
 * 待发送的数据包：数据、锁定键与优先级。
 */
public interface TxPacket {
    /**
     * The scheduler queues only High, Middle and Low. Any other value is dropped.
     */
    TxPriority getPriority();

    byte[] getData();

    /**
     * A matching unlockScheduler key, or a High packet with the same key, ends this packet's wait.
     */
    String getLockerKey();
}
