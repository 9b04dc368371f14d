/*
 * Builds command packets sharing prefix byte 90; each constructor picks a code, and two assemble
 * the payload as two leading bytes plus a body.
 */
package app.packet;

import packet.CommandPacket;

public final class Packet extends CommandPacket {
   public Packet(Header header, CommandPacket commandPacket) {
      super((byte[])null, (byte)90, 3329);
      // Body comes from toBytes(0) and sits after the two header bytes.
      byte[] body = commandPacket.toBytes((byte)0);
      byte[] packetBuffer = new byte[body.length + 2];
      System.arraycopy(new byte[]{header.firstByte, header.secondByte}, 0, packetBuffer, 0, 2);
      System.arraycopy(body, 0, packetBuffer, 2, body.length);
      super.setPayload(packetBuffer);
   }

   public Packet(int kind) {
      // Kind 5 gives code 3586, kind 6 gives 3585, anything else 3328.
      super((byte[])null, (byte)90, kind == 5 ? 3586 : (kind == 6 ? 3585 : 3328));
   }

   public Packet(byte[] data) {
      super(data, (byte)90, 3286);
   }

   public Packet(int id, int type, byte[] data) {
      super((byte[])null, (byte)90, 2561);
      byte[] packetBuffer = new byte[data.length + 2];
      // id is prepended as two little-endian bytes
      packetBuffer[0] = (byte)(id & 255);
      // For id 258 this yields bytes 2 then 1; bits above the low 16 are dropped.
      packetBuffer[1] = (byte)(id >> 8 & 255);
      System.arraycopy(data, 0, packetBuffer, 2, data.length);
      super.setPayload(packetBuffer);
   }

   public Packet(byte[] data, byte prefix, int code) {
      super(data, prefix, code);
   }
}
