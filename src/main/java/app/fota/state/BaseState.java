/*
 * Base for the update states. It holds the machine, a name used only in the enter and exit logs,
 * and pendingMessageId. A subclass sets the id just before transitionTo; exit then posts a message
 * with that id to the machine's handler. enter resets the id to -1, so nothing is posted unless a
 * new id is set.
 */
package app.fota.state;

import android.os.Handler;
import android.os.Message;

import com.lorvevel.liblogger.LorvevelLogger;

import logging.LogUtil;

public abstract class BaseState extends com.android.internal.util.State {

    public final FotaStateMachine machine;
    public volatile int pendingMessageId = -1;
    public volatile String stateName;

    public BaseState(FotaStateMachine m){
        super();
        this.machine = m;
        this.stateName = "BaseState";
    }

    @Override
    public void enter(){
        this.machine.logger.d("LorvevelLeaFotaStateMachine","enter " + this.stateName);
        this.pendingMessageId = -1;
    }

    @Override
    public final void exit(){
        this.machine.logger.d("LorvevelLeaFotaStateMachine","exit " + this.stateName);
        // An id of 0 is still posted, although subclasses defer messages only while the id is
        // above 0.
        if(this.pendingMessageId >= 0){
            LorvevelLogger logger = this.machine.logger;
            LogUtil.logValue(new StringBuilder("sendMessage "), this.pendingMessageId, logger, "LorvevelLeaFotaStateMachine");
            int messageId = this.pendingMessageId;
            Message message = Message.obtain(this.machine.handler, messageId);
            Handler handler = this.machine.handler;
            if (handler != null) {
                handler.sendMessage(message);
            }
        }
    }
}
