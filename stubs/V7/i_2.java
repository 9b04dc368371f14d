// Stand-in for a bundled library's class (obfuscated V7.i_2) that keeps its pending Play services
// TaskCompletionSources in the map c until their tasks complete.
package V7;

import java.util.HashMap;
import java.util.Map;

public class i_2 {
    public final Map<Object, Object> c = new HashMap<>();
}
