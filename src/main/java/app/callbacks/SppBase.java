package app.callbacks;

import com.lorvevel.liblogger.LorvevelLogger;

import link.ConnectParams;

/**
 * The physical layer under a host: an RFCOMM socket (app.spp.SppConnection) or a GATT client
 * (lorvevel.gatt.LorvevelGattManager). Calls answer 0 on success, otherwise an error code of the
 * subclass. type says which one it is (2 for both, as their creators pass).
 */
public abstract class SppBase {
    public final int type;
    /** The shared SDK logger until a subclass switches to the logger of its device address. */
    public Object logger = LorvevelLogger.getInstance();

    protected SppBase(int type) {
        this.type = type;
    }

    public abstract int open(ConnectParams connectParams);

    public abstract int doInit();

    public abstract int close();

    public abstract void destroy();

    public abstract int write(byte[] data);

    public abstract void startCheckConnectable();

    public abstract void stopCheckConnectable();
}
