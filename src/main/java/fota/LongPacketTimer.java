package fota;

/**
 * A worker thread owned by a FOTA manager or a link; the RACE manager only interrupts it when it
 * stops the update.
 */
public class LongPacketTimer extends Thread {
}
