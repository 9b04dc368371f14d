// Stand-in for the Mapbox ViewportDataSource (obfuscated as F7.l_2).
package F7;

import com.mapbox.common.Cancelable;

public interface l_2 {
    Cancelable observeDataSource(G7.a_2 observer);
}
