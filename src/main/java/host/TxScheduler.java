/*
 * Picks which queued packet to send next from the High, Middle and Low queues using credits, and
 * sends its bytes through the owning BluetoothHost. A sent High or Middle packet stays as
 * currentPacket, with a 20000 ms timer, until it is released. While a packet waits, nothing else
 * is sent. BluetoothHost.schedule and unlockScheduler read and clear the same currentPacket and
 * timer under the same lock. clear empties everything when the host shuts down.
 */
package host;

import priority.TxPriority;

import ref.HostRef;

import retry.RetryThread;

import app.lorvevel.handler.ResponseTimeoutTask;

import com.lorvevel.liblogger.LorvevelLogger;

import java.util.Timer;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 控制发送包调度：根据优先级权重轮询队列，处理响应超时。
 */
public final class TxScheduler {
    /**
     * Guards currentPacket, timeoutTimer and the credits. The queues are concurrent, and schedule
     * adds to them outside this lock.
     */
    public Object lock;
    public HostRef hostRef;
    public ConcurrentLinkedQueue highQueue;
    public ConcurrentLinkedQueue lowQueue;
    public ConcurrentLinkedQueue middleQueue;
    public int highCredit;
    public int middleCredit;
    public int lowCredit;
    public LorvevelLogger logger;
    /**
     * The packet that has been sent and is waiting to be released. While it is non-null,
     * dispatchNext sends nothing.
     */
    public TxPacket currentPacket;
    public Timer timeoutTimer;

    /**
     * 清空所有队列并取消超时定时器
     */
    public final void clear() {
        this.logger.d("LorvevelTxScheduler", "function = " + "clear()");
        synchronized (this.lock) {
            try {
                if (this.timeoutTimer != null) {
                    this.timeoutTimer.cancel();
                }
                this.currentPacket = null;
                this.highQueue.clear();
                this.middleQueue.clear();
                this.lowQueue.clear();
            } catch (Exception e) {
                this.logger.e(e);
            }
        }
    }

    /**
     * 根据权重分发数据
     */
    public final void dispatchNext() {
        synchronized (this.lock) {
            // 当前包尚未完成（等待响应）时直接返回
            if (this.currentPacket != null) {
                this.logger.d("LorvevelTxScheduler", "state = mCurrentTxData is not null");
                return;
            }
            // 调度逻辑：按照权重选择下一个发送的包
            // 选中后权重重置：High(10)、Middle(5)、Low(1)
            if (!this.highQueue.isEmpty() && (this.middleQueue.isEmpty() || this.highCredit >= this.middleCredit) && (this.lowQueue.isEmpty() || this.highCredit >= this.lowCredit)) {
                this.currentPacket = (TxPacket) this.highQueue.poll();
                this.highCredit = 10; // 重置
                if (!this.middleQueue.isEmpty()) this.middleCredit++;
                if (!this.lowQueue.isEmpty()) this.lowCredit++;
            }
            else if (!this.middleQueue.isEmpty() && (this.lowQueue.isEmpty() || (this.middleCredit >= this.highCredit && this.middleCredit >= this.lowCredit))) {
                this.currentPacket = (TxPacket) this.middleQueue.poll();
                if (!this.highQueue.isEmpty()) this.highCredit += 5;
                this.middleCredit = 5;
                if (!this.lowQueue.isEmpty()) this.lowCredit++;
            } else if (!this.lowQueue.isEmpty()) {
                this.currentPacket = (TxPacket) this.lowQueue.poll();
                if (!this.highQueue.isEmpty()) this.highCredit += 5;
                if (!this.middleQueue.isEmpty()) this.middleCredit++;
                this.lowCredit = 1;
            }

            // 发送当前选中的包
            if (this.currentPacket != null) {
                // A null payload clears the pick without sending anything or starting a timer.
                byte[] pData = this.currentPacket.getData();
                if (pData != null) {
                    // 调用 Host 发送
                    ((BluetoothHost) this.hostRef.host).send(pData);
                    // Low 优先级不需要超时等待，直接置空
                    if (this.currentPacket.getPriority() == TxPriority.Low) {
                        this.currentPacket = null;
                    } else {
                        // 启动超时定时器
                        if (this.timeoutTimer != null) this.timeoutTimer.cancel();
                        // Each High or Middle send gets a new Timer, and any earlier timer is
                        // cancelled first.
                        this.timeoutTimer = new Timer();
                        // The 20000 ms wait is cancelled first by unlockScheduler with this packet's
                        // key or by a High packet with the same key.
                        this.timeoutTimer.schedule(new ResponseTimeoutTask(this, 3), 20000);
                    }
                } else {
                    this.logger.d("LorvevelTxScheduler", "state = txData is null");
                    this.currentPacket = null;
                }
            }
            // 仍有排队数据但当前没有待响应的包时，启动重试线程
            if (this.currentPacket == null && (!this.highQueue.isEmpty() || !this.middleQueue.isEmpty() || !this.lowQueue.isEmpty())) {
                // This also runs right after a Low send, because a Low send clears currentPacket
                // at once. Each such call starts another RetryThread.
                new RetryThread(this, 1).start();
            }
        }
    }
}
