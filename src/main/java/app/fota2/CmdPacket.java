/*
 * Holds one command payload: the constructor copies the first 4 bytes of outerIdd and innerLen
 * bytes of innerData into new arrays, marks the packet valid and not yet processed, and stores
 * N1_2.h of the copied data as checksum.
 */
package app.fota2;

import com.google.android.gms.internal.measurement.N1_2;

public final class CmdPacket {
    public byte[] idd;
    public byte[] data;
    public int dataLength;
    public boolean valid;
    public boolean processed;
    public byte[] checksum;

    public CmdPacket(byte[] outerIdd, byte[] innerData, int innerLen) {
        // Payloads above 4096 bytes leave the packet uninitialised
        if (innerLen > 4096) {
            return;
        }
        this.idd = new byte[4];
        this.data = new byte[innerLen];
        this.dataLength = innerLen;
        this.valid = true;
        this.processed = false;
        System.arraycopy(outerIdd, 0, idd, 0, 4);
        System.arraycopy(innerData, 0, data, 0, innerLen);
        this.checksum = N1_2.h(this.data);
    }
}
