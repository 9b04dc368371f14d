// Stand-in for the platform scan record that RxAndroidBle wraps (obfuscated as R6.b_2).
package R6;

public class b_2 {
    /** serviceUuids */
    public Object a;
    /** deviceName */
    public Object b;
    /** serviceSolicitationUuids */
    public Object c;
    /** manufacturerSpecificData */
    public Object d;
    /** serviceData */
    public Object e;
    /** bytes */
    public Object f;
}
