// Stand-in for the phone's Bluetooth adapter (Robolectric's shadow, registered in robolectric.properties): as on
// Android, an app that closes its profile proxy leaves the phone's profile there, so the app can bind it again
// (Robolectric's shadow drops the profile on close).
package headphones;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

@Implements(BluetoothAdapter.class)
public class Adapter extends ShadowBluetoothAdapter {
    @Implementation
    @Override
    protected void closeProfileProxy(int profile, BluetoothProfile proxy) {
    }
}
