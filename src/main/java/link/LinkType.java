package link;

/**
 * The transport a host runs over: classic RFCOMM (SPP) or GATT over LE.
 */
public enum LinkType {
    SPP,
    GATT_LE
}
