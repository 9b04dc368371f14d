// Stand-in for the phone's LE Audio profile (Robolectric has no shadow of BluetoothLeAudio; the real
// proxy asks the Bluetooth service, which is not there): the profile proxy lists the devices linked on
// LE Audio, which headphones add themselves to ({@link Headphones#linkLeAudio}), and the group (the
// coordinated set) each is in: the two earbuds of a pair share one.
package headphones;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothLeAudio;
import android.bluetooth.BluetoothProfile;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(value = BluetoothLeAudio.class, minSdk = 33)
public class LeAudio {
    /** The devices linked on LE Audio. */
    static final List<BluetoothDevice> CONNECTED = new CopyOnWriteArrayList<>();
    /** The group of each device linked on LE Audio, by address. */
    static final Map<String, Integer> GROUPS = new ConcurrentHashMap<>();

    /** Whether this device is linked on LE Audio. */
    public static boolean isLinked(BluetoothDevice device) {
        return CONNECTED.contains(device);
    }

    @Implementation
    protected List<BluetoothDevice> getConnectedDevices() {
        return new ArrayList<>(CONNECTED);
    }

    @Implementation
    protected int getConnectionState(BluetoothDevice device) {
        return CONNECTED.contains(device) ? BluetoothProfile.STATE_CONNECTED : BluetoothProfile.STATE_DISCONNECTED;
    }

    @Implementation
    protected int getGroupId(BluetoothDevice device) {
        return GROUPS.getOrDefault(device.getAddress(), BluetoothLeAudio.GROUP_ID_INVALID);
    }

    @Implementation
    protected void close() {
    }

    @Resetter
    public static void reset() {
        CONNECTED.clear();
        GROUPS.clear();
    }
}
