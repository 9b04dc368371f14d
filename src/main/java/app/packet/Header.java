/*
 * Two raw bytes that Packet places, in field order, before a command body.
 */
package app.packet;

public final class Header {
   public byte firstByte;
   public byte secondByte;
}
