/*
 * Takes one received packet's bytes and its sequence number for parsing.
 */
package e.c.b.packet;

public interface PacketListener {
    void parse(byte[] data, int seqNum);
}
