package connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothLeAudio;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;
import android.content.Context;
import android.os.Handler;

import com.lorvevel.liblogger.LorvevelLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.bluetooth.BluetoothProfileListener;

import host.BluetoothHost;
import host.HostStateListener;
import host.Transport;

import link.ConnectParams;

/**
 * Keeps one host per device address. connect creates the host on first use (its state machine
 * runs on its own thread, its callbacks go to handler), registers the given state listeners by
 * name and queues the connect.
 */
public final class ConnectionFactory {
    public final LorvevelLogger logger = LorvevelLogger.getInstance();
    public final HashMap<String, Transport> transportMap = new HashMap<>();
    public final Context context;
    public final Handler handler;
    /** The LE Audio profile proxy, while the system has it connected (BluetoothProfileListener 0). */
    public BluetoothLeAudio renmeZoProfile;

    public ConnectionFactory(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        // The LE Audio profile proxy (Android 13 and later, where the phone supports LE Audio).
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (android.os.Build.VERSION.SDK_INT >= 33 && adapter != null
                && adapter.isLeAudioSupported() == BluetoothStatusCodes.FEATURE_SUPPORTED) {
            adapter.getProfileProxy(context, new BluetoothProfileListener(this, 0), BluetoothProfile.LE_AUDIO);
        }
    }

    public synchronized Transport connect(ConnectParams link, Map<String, ? extends HostStateListener> listeners) {
        this.logger.d("LorvevelLinker", "function = connect: " + link.address);
        Transport transport = this.transportMap.get(link.address);
        if (transport == null) {
            transport = new BluetoothHost(this.context, link, this.handler);
            this.transportMap.put(link.address, transport);
        }
        for (Map.Entry<String, ? extends HostStateListener> entry : listeners.entrySet()) {
            transport.addStateListener(entry.getKey(), entry.getValue());
        }
        transport.open();
        return transport;
    }

    /** The host of this address, or null when none was created. */
    public synchronized Transport getTransport(String address) {
        return this.transportMap.get(address);
    }

    public synchronized boolean isConnected(String address) {
        Transport transport = this.transportMap.get(address);
        return transport != null && transport.isConnected();
    }

    public synchronized void disconnect(String address) {
        this.logger.d("LorvevelLinker", "function = disconnect: " + address);
        Transport transport = this.transportMap.get(address);
        if (transport == null) {
            this.logger.e("LorvevelLinker", "error = not a connected device: " + address);
            return;
        }
        transport.close();
    }

    /** Before a new connect: tears down the hosts whose link is down, so that it starts afresh. */
    public synchronized void prepare() {
        for (String address : new ArrayList<>(this.transportMap.keySet())) {
            Transport transport = this.transportMap.get(address);
            if (!transport.isConnected()) {
                transport.close3();
                this.transportMap.remove(address);
            }
        }
    }

    public synchronized void destroy() {
        this.logger.d("LorvevelLinker", "function = destroy()");
        for (Transport transport : this.transportMap.values()) {
            transport.close3();
        }
        this.transportMap.clear();
        if (this.renmeZoProfile != null) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null) {
                adapter.closeProfileProxy(BluetoothProfile.LE_AUDIO, this.renmeZoProfile);
            }
            this.renmeZoProfile = null;
        }
    }
}
