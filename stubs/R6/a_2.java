// Stand-in for RxAndroidBle's ScanRecord interface (obfuscated as R6.a_2).
package R6;

import android.os.ParcelUuid;
import android.util.SparseArray;
import java.util.List;
import java.util.Map;

public interface a_2 {
    /** getManufacturerSpecificData(id) */
    byte[] a(int manufacturerId);

    /** getServiceSolicitationUuids() */
    List<?> b();

    /** getManufacturerSpecificData() */
    SparseArray<?> d();

    /** getDeviceName() */
    String g();

    byte[] getBytes();

    /** getServiceUuids() */
    List<?> h();

    /** getServiceData() */
    Map<?, ?> j();

    /** getServiceData(uuid) */
    byte[] k(ParcelUuid uuid);
}
