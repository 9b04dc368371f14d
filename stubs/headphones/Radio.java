// Stand-in for the phone's Bluetooth radio towards the headphones (Robolectric's BluetoothDevice shadow
// gives the whole process one RFCOMM socket, whatever the device): here every RFCOMM socket is a new
// one, to its own device. A device that serves RFCOMM ({@link Headphones#listen}) gets the connection
// and answers on it; a connect to any other address fails as Android's does when nothing answers. When the
// phone closes a socket, the link drops on both sides (Radio.Socket).
package headphones;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import static org.robolectric.Shadows.shadowOf;

@Implements(BluetoothDevice.class)
public class Radio extends ShadowBluetoothDevice {
    /** The headphones that serve RFCOMM, by address. */
    static final Map<String, Headphones> SERVING = new ConcurrentHashMap<>();

    @RealObject private BluetoothDevice remote;

    @Implementation
    @Override
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        Headphones headphones = SERVING.get(remote.getAddress());
        if (headphones != null) {
            headphones.serve(socket);
        } else {
            shadowOf(socket).setConnectException(new IOException("read failed, socket might closed or timeout, read ret: -1"));
            socket.close();
        }
        return socket;
    }

    /**
     * The phone's RFCOMM socket: Robolectric's close only marks it closed. Here the link drops with it, as
     * over the air: the headphones' side ends, so a read of the phone's that waits on it ends too.
     */
    @Implements(BluetoothSocket.class)
    public static class Socket extends ShadowBluetoothSocket {
        @Implementation
        @Override
        protected void close() throws IOException {
            super.close();
            getInputStreamFeeder().close();
            if (getOutputStream() != null) {
                getOutputStream().close();
            }
        }
    }

    @Resetter
    public static void reset() {
        SERVING.clear();
        ShadowBluetoothDevice.reset();
    }
}
