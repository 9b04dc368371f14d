// Stand-in for the Mapbox viewport state interface (obfuscated as G7.j).
package G7;

import com.mapbox.common.Cancelable;

public interface j {
    /** observeDataSource(dataSource, listener) */
    Cancelable run(F7.l_2 dataSource, D7.a_2 listener);
}
