/*
 * Carries the ATT MTU size that a SET_MTU task requests.
 */
package lorvevel.gatt;


public final class MtuParams {
    public int mtu;
}
