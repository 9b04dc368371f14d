/*
 * A Runnable that SppConnection posts to its handler to tell every session about a connection
 * event. Event 0, posted by doConnect, sends message 12 (onSppConnected); 1, posted by doInit,
 * sends 32 (onSppInitialized); any other value, such as 2 from doDisconnect, sends 22
 * (onSppDisconnected). Each case walks the listeners map while holding its monitor, and the map is
 * read when the task runs, not when it was posted.
 */
package app.spp;

import android.os.Message;

import com.lorvevel.liblogger.LorvevelLogger;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import statemachine.SessionEntry;
import statemachine.SppSession;

public final class SppEventTask implements Runnable {
    public final int eventType;
    public final SppConnection owner;

    public SppEventTask(SppConnection owner, int eventType) {
        this.eventType = eventType;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.eventType) {
            case 0:
                SppConnection sppConnection = this.owner;
                // Holding the listeners monitor keeps destroy from clearing the map during the
                // walk; sessions are reached in ConcurrentHashMap iteration order, which is not
                // fixed.
                synchronized (sppConnection.listeners) {
                    Iterator it = ((ConcurrentHashMap) sppConnection.listeners.a).entrySet().iterator();
                    while (it.hasNext()) {
                        LorvevelLogger logger = SppSession.logger;
                        SppSession session = ((SessionEntry) ((Map.Entry) it.next()).getValue()).session;
                        logger.d(session.tag, "function = onSppConnected");
                        // The message goes to each session's own handler, so the session acts on
                        // it on that handler's thread, after this loop has moved on.
                        session.sendMessage(Message.obtain(session.handler, 12));
                    }
                }
                return;
            case 1:
                SppConnection sppConnection2 = this.owner;
                synchronized (sppConnection2.listeners) {
                    Iterator it2 = ((ConcurrentHashMap) sppConnection2.listeners.a).entrySet().iterator();
                    while (it2.hasNext()) {
                        LorvevelLogger logger = SppSession.logger;
                        SppSession session = ((SessionEntry) ((Map.Entry) it2.next()).getValue()).session;
                        logger.d(session.tag, "function = onSppInitialized");
                        session.sendMessage(Message.obtain(session.handler, 32));
                    }
                }
                return;
            // Every value other than 0 and 1 lands here, so an unexpected type is reported as a
            // disconnection.
            default:
                SppConnection sppConnection3 = this.owner;
                synchronized (sppConnection3.listeners) {
                    Iterator it3 = ((ConcurrentHashMap) sppConnection3.listeners.a).entrySet().iterator();
                    while (it3.hasNext()) {
                        LorvevelLogger logger = SppSession.logger;
                        SppSession session = ((SessionEntry) ((Map.Entry) it3.next()).getValue()).session;
                        logger.d(session.tag, "function = onSppDisconnected");
                        session.sendMessage(Message.obtain(session.handler, 22));
                    }
                }
                return;
        }
    }
}
