package lorvevel.gatt;

import com.google.android.gms.internal.measurement.N1_2;

/**
 * Parameters for SET_MTU. setMtu has already clamped mtu to 23..517.
 */
public final class MtuParams extends N1_2 {
    public int mtu;
}
