/*
 * Callbacks for a coded host error and for changes in connection state.
 */
package host;

/**
 * 接口回调：传递连接状态变化。
 */
public interface HostStateListener {
    void onHostError(int errorCode);

    void onHostConnected();

    void onHostDisconnected();

    void onHostWaitingConnectable();

    void onHostInitialized();
}
