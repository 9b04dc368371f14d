/*
 * Callbacks for received packet bytes and for a scheduled packet timing out.
 */
package host;

/**
 * 接口回调：传递接收到的包数据及调度超时。
 */
public interface HostPacketListener {
    void onHostScheduleTimeout(TxPacket timeoutPacket);

    boolean onHostPacketReceived(byte[] data);
}
