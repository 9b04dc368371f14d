/*
 * Fans each AB1562 FOTA event out to every registered listener. Each notify method walks the map's
 * values, casts each one to Lorvevel1562Listener and calls the callback of the same name.
 * notifyError first turns the error into text through FotaPartitionLookup, then hands off to
 * notifyErrorWithDetail. Only error and state events are logged.
 */
package fota1562;

import com.lorvevel.liblogger.LorvevelLogger;

import fota1562types.FotaImage;
import fota1562types.FotaPartition;
import lookup.FotaPartitionLookup;
import role.FotaRole;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The listeners (Lorvevel1562Listener) of an AB1562 FOTA manager, by name. Iteration over the map
 * is weakly consistent: a listener added or removed during a notification may or may not hear it.
 */
public final class Lorvevel1562ListenerMgr {
    private static final String TAG = "Airoha1562FotaListenerMgr";

    public LorvevelLogger logger;
    /**
     * Keys are listener names. Every value must be a Lorvevel1562Listener, because each notify
     * method casts it without checking.
     */
    public final ConcurrentHashMap listeners = new ConcurrentHashMap();

    public Lorvevel1562ListenerMgr(LorvevelLogger logger) {
        this.logger = logger;
    }

    /**
     * The detail text is the lookup's description of the error. Callers that already have their
     * own text call notifyErrorWithDetail directly.
     */
    public void notifyError(FotaImage image, FotaPartition error) {
        notifyErrorWithDetail(image, error, FotaPartitionLookup.describe(error));
    }

    public void notifyErrorWithDetail(FotaImage image, FotaPartition error, String detail) {
        logger.d(TAG, "notifyError: " + image + ", " + detail);
        for (Object l : listeners.values()) {
            if (l != null) {
                ((Lorvevel1562Listener) l).onError(image, error, detail);
            }
        }
    }

    /**
     * Unlike state and error events, progress is passed on without being logged.
     */
    public void notifyProgress(FotaRole role, int progress) {
        for (Object l : listeners.values()) {
            if (l != null) {
                ((Lorvevel1562Listener) l).onProgressChanged(role, progress);
            }
        }
    }

    public void notifyVersion(FotaRole role, String version) {
        for (Object l : listeners.values()) {
            if (l != null) {
                ((Lorvevel1562Listener) l).onVersion(role, version);
            }
        }
    }

    public void notifyState(FotaRole role, String code) {
        logger.d(TAG, "notifyState: " + role + ", " + code);
        for (Object l : listeners.values()) {
            if (l != null) {
                ((Lorvevel1562Listener) l).onState(role, code);
            }
        }
    }

    public void notifyAgentChannel(boolean isRightSide) {
        for (Object l : listeners.values()) {
            if (l != null) {
                ((Lorvevel1562Listener) l).onAgentChannel(isRightSide);
            }
        }
    }
}
