package fota;

import app.spp.SppConnection;

import com.lorvevel.liblogger.LorvevelLogger;

import java.io.IOException;

/**
 * A worker thread owned by a FOTA manager or a link (the FOTA managers only interrupt it when
 * they stop the update); kind says whose. Kind 5: an SPP connection's connected thread,
 * which reads the socket and hands the bytes to the sessions until it is cancelled (running set
 * to false) or the link breaks; a break while running closes the connection, which tells the
 * sessions it is down.
 */
public final class LongPacketTimer extends Thread {
    public final int kind;
    public final Object owner;
    public volatile boolean running;

    public LongPacketTimer(int kind, Object owner, boolean daemon) {
        this.kind = kind;
        this.owner = owner;
        this.running = true;
        setDaemon(daemon);
    }

    @Override
    public void run() {
        if (this.kind == 5) {
            SppConnection connection = (SppConnection) this.owner;
            LorvevelLogger logger = (LorvevelLogger) connection.logger;
            logger.d("LorvevelSPP", "state = ConnectedThread start");
            while (this.running) {
                try {
                    SppConnection.receiveData(connection);
                } catch (IOException e) {
                    if (this.running) {
                        logger.e("LorvevelSPP", "error = connection lost: " + e.getMessage());
                        connection.close();
                    }
                    break;
                }
            }
            logger.d("LorvevelSPP", "state = ConnectedThread end");
        }
    }
}
